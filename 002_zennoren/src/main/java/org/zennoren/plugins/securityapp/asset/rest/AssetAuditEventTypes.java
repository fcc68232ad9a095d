/*
 * Declares the audit event type strings for asset, category, priority, source and import-mapping
 * operations, and registers them with the audit log through auditEventTypes(). Each public
 * constant is built as "assets:<object>:<action>", so ASSET_CREATE becomes "assets:asset:create".
 * The REST resources name these constants in their @AuditEvent annotations. The nested Formatter
 * maps each "assets:<object>" prefix to a FormatDescriptor whose action names are the last segment
 * of those constants. Adding an event type therefore means adding a constant, adding it to
 * EVENT_TYPES, and adding a matching action to the descriptor for its prefix.
 */
package org.zennoren.plugins.securityapp.asset.rest;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.zennoren.plugins.auditlog.common.GraylogURN;
import org.zennoren.plugins.auditlog.formatter.FormatDescriptor;
import org.graylog2.audit.PluginAuditEventTypes;

/**
 * Supplies the audit plugin with the set of event type strings this module can emit.
 */
public class AssetAuditEventTypes implements PluginAuditEventTypes {

    /**
     * Shared first segment of every event type string and of every formatter key, so all asset
     * events group under one prefix.
     */
    private final static String NAMESPACE = "assets";

    private final static String ASSET = "asset";
    private final static String CATEGORY = "category";
    private final static String PRIORITY = "priority";

    /**
     * Object segments for source and import backends; the constants below spell them
     * "assets:source:..." and "assets:import:...".
     */
    private final static String SOURCE_BACKEND = "source";
    private final static String IMPORT_BACKEND = "import";

    /**
     * These strings must stay equal to the formatter key plus ":" plus an action name;
     * "assets:asset" plus "create" gives this value.
     */
    public final static String ASSET_CREATE = NAMESPACE + ":" + ASSET + ":create";
    public final static String ASSET_UPDATE = NAMESPACE + ":" + ASSET + ":update";
    public final static String ASSET_DELETE = NAMESPACE + ":" + ASSET + ":delete";

    public final static String CATEGORY_CREATE = NAMESPACE + ":" + CATEGORY + ":create";
    public final static String CATEGORY_UPDATE = NAMESPACE + ":" + CATEGORY + ":update";
    public final static String CATEGORY_DELETE = NAMESPACE + ":" + CATEGORY + ":delete";

    public final static String PRIORITY_CREATE = NAMESPACE + ":" + PRIORITY + ":create";
    public final static String PRIORITY_UPDATE = NAMESPACE + ":" + PRIORITY + ":update";
    public final static String PRIORITY_DELETE = NAMESPACE + ":" + PRIORITY + ":delete";

    public final static String SOURCE_BACKEND_CREATE = NAMESPACE + ":" + SOURCE_BACKEND + ":create";
    public final static String SOURCE_BACKEND_UPDATE = NAMESPACE + ":" + SOURCE_BACKEND + ":update";
    public final static String SOURCE_BACKEND_DELETE = NAMESPACE + ":" + SOURCE_BACKEND + ":delete";

    public final static String IMPORT_BACKEND_CREATE = NAMESPACE + ":" + IMPORT_BACKEND + ":create";
    public final static String IMPORT_BACKEND_UPDATE = NAMESPACE + ":" + IMPORT_BACKEND + ":update";
    public final static String IMPORT_BACKEND_DELETE = NAMESPACE + ":" + IMPORT_BACKEND + ":delete";

    /**
     * Import backends have a fourth action beyond create, update and delete, so the import
     * descriptor declares a matching "import" action.
     */
    public final static String IMPORT_BACKEND_IMPORT = NAMESPACE + ":" + IMPORT_BACKEND + ":import";

    /**
     * Sixteen event types in all: three actions for each of five objects, plus the import action;
     * ImmutableSet silently drops a duplicate, so a repeated constant would not fail here.
     */
    private static final Set<String> EVENT_TYPES = ImmutableSet.<String>builder()
            .add(ASSET_CREATE)
            .add(ASSET_UPDATE)
            .add(ASSET_DELETE)

            .add(CATEGORY_CREATE)
            .add(CATEGORY_UPDATE)
            .add(CATEGORY_DELETE)

            .add(PRIORITY_CREATE)
            .add(PRIORITY_UPDATE)
            .add(PRIORITY_DELETE)

            .add(SOURCE_BACKEND_CREATE)
            .add(SOURCE_BACKEND_UPDATE)
            .add(SOURCE_BACKEND_DELETE)

            .add(IMPORT_BACKEND_CREATE)
            .add(IMPORT_BACKEND_UPDATE)
            .add(IMPORT_BACKEND_DELETE)

            .add(IMPORT_BACKEND_IMPORT)
            .build();


    /**
     * Returns the one static immutable set, so callers share it and cannot change it.
     */
    @Override
    public Set<String> auditEventTypes() {
        return EVENT_TYPES;
    }

    /**
     * Holds only static state, built once when the class is loaded, describing how to render each
     * asset audit entry as text.
     */
    public static class Formatter {
        /**
         * One URN helper instance builds the object URN that each descriptor below is given.
         */
        private static final GraylogURN URN = new GraylogURN();
        /**
         * Keys are the event type strings minus their action, for example "assets:category". The
         * ${...} placeholders in each action template match the names given to addAttribute in the
         * same descriptor. ImmutableMap.Builder throws on a duplicate key at build, which would
         * stop this class from loading. Most id attributes list the response entity, then the
         * first "id" path parameter, then a top-level id. The import descriptor instead reads
         * backend.id from the response or the "importId" path parameter, and reads sourceId from
         * the response or the "sourceId" path parameter.
         */
        public static final ImmutableMap<String, FormatDescriptor> DESCRIPTORS
                = ImmutableMap.<String, FormatDescriptor>builder()
                .put(NAMESPACE + ":" + ASSET,
                        FormatDescriptor.buildObject(URN.pluginURN(NAMESPACE, ASSET))
                                .addAttribute("id",
                                        "$.response_entity.id",
                                        "$.path_params.id[0]",
                                        "$.id")
                                .addAttribute("type",
                                        "$.request_entity.details.type")
                                .addAttribute("name",
                                        "$.request_entity.name")

                                .addAttribute("owner",
                                        "$.request_entity.details.owner")
                                .addAttribute("hostnames",
                                        "$.request_entity.details.hostnames")
                                .addAttribute("ipAddresses",
                                        "$.request_entity.details.ip_addresses")
                                .addAttribute("macAddresses",
                                        "$.request_entity.details.mac_addresses")
                                .addAttribute("firstName",
                                        "$.request_entity.details.first_name")
                                .addAttribute("lastName",
                                        "$.request_entity.details.last_name")
                                .addAttribute("userIds",
                                        "$.request_entity.details.user_ids")
                                .addAttribute("usernames",
                                        "$.request_entity.details.usernames")
                                .addAttribute("emailAddresses",
                                        "$.request_entity.details.email_addresses")

                                .addAction("create",
                                        "${type} asset \"${name}\" created with ID ${id}.")
                                .addAction("update",
                                        "${type} asset ${id}/${name} updated.")
                                .addAction("delete",
                                        "asset ${id} deleted.")
                                .build()
                )

                .put(NAMESPACE + ":" + CATEGORY,
                        FormatDescriptor.buildObject(URN.pluginURN(NAMESPACE, CATEGORY))
                                .addAttribute("id",
                                        "$.response_entity.id",
                                        "$.path_params.id[0]",
                                        "$.id")
                                .addAttribute("category",
                                        "$.response_entity.category",
                                        "$.request_entity.category")
                                .addAction("create",
                                        "asset category \"${category}\" created with ID ${id}.")
                                .addAction("update",
                                        "asset category ${id} updated to \"${category}\".")
                                .addAction("delete",
                                        "asset category ${id} deleted.")
                                .build()
                )
                .put(NAMESPACE + ":" + PRIORITY,
                        FormatDescriptor.buildObject(URN.pluginURN(NAMESPACE, PRIORITY))
                                .addAttribute("id",
                                        "$.response_entity.id",
                                        "$.path_params.id[0]",
                                        "$.id")
                                .addAttribute("text",
                                        "$.request_entity.text",
                                        "$.response_entity.text")
                                .addAction("create",
                                        "asset priority \"${text}\" created with ID ${id}.")
                                .addAction("update",
                                        "asset priority ${id} updated to \"${text}\".")
                                .addAction("delete",
                                        "asset priority ${id} deleted.")
                                .build()
                )
                .put(NAMESPACE + ":" + SOURCE_BACKEND,
                        FormatDescriptor.buildObject(URN.pluginURN(NAMESPACE, SOURCE_BACKEND))
                                .addAttribute("id",
                                        "$.response_entity.id",
                                        "$.path_params.id[0]",
                                        "$.id")
                                .addAttribute("name",
                                        "$.request_entity.title",
                                        "$.response_entity.title")
                                .addAction("create",
                                        "asset source \"${name}\" created with ID ${id}.")
                                .addAction("update",
                                        "asset source ${id}/${name} updated.")
                                .addAction("delete",
                                        "asset source ${id} deleted.")
                                .build()
                )
                .put(NAMESPACE + ":" + IMPORT_BACKEND,
                        FormatDescriptor.buildObject(URN.pluginURN(NAMESPACE, IMPORT_BACKEND))
                                .addAttribute("id",
                                        "$.response_entity.backend.id",
                                        "$.path_params.importId[0]")
                                .addAttribute("sourceId",
                                        "$.response_entity.sourceId",
                                        "$.path_params.sourceId[0]")
                                .addAttribute("name",
                                        "$.request_entity.title",
                                        "$.response_entity.backend.title")
                                .addAction("create",
                                        "asset import mapping \"${name}\" created with ID ${id} on source ${sourceId}.")
                                .addAction("update",
                                        "asset import mapping ${id}/${name} updated.")
                                .addAction("delete",
                                        "asset import mapping ${id} deleted.")
                                .addAction("import",
                                        "asset import mapping ${id} import initiated.")
                                .build()
                ).build();

    }

}
