/*
 * Declares the audit event type names for content UI objects and how the audit log formats them.
 * Each name joins the namespace, a group and an operation with colons, for example
 * content_ui:indicator_template:create. auditEventTypes() reports twelve names: four groups times
 * three operations. FORMAT_DESCRIPTORS holds one descriptor per group, keyed by
 * content_ui:<group>. Each descriptor pulls the title from the request entity and the id from the
 * path parameters to fill its per-operation message templates.
 */
package org.zennoren.plugins.contentui;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zennoren.plugins.auditlog.common.GraylogURN;
import org.zennoren.plugins.auditlog.formatter.FormatDescriptor;
import org.graylog2.audit.PluginAuditEventTypes;

public class ContentUiAuditEventTypes implements PluginAuditEventTypes {

    private static final String OP_CREATE = "create";
    private static final String OP_UPDATE = "update";
    private static final String OP_DELETE = "delete";

    private static final String NAMESPACE = "content_ui";

    private static final String EVENT_TYPE_CATEGORY = "event_type_category";
    public static final String EVENT_TYPE_CATEGORY_CREATE = NAMESPACE + ":" + EVENT_TYPE_CATEGORY + ":" + OP_CREATE;
    public static final String EVENT_TYPE_CATEGORY_UPDATE = NAMESPACE + ":" + EVENT_TYPE_CATEGORY + ":" + OP_UPDATE;
    public static final String EVENT_TYPE_CATEGORY_DELETE = NAMESPACE + ":" + EVENT_TYPE_CATEGORY + ":" + OP_DELETE;

    private static final String SUMMARY_TEMPLATE = "summary_templates";
    public static final String SUMMARY_TEMPLATE_CREATE = NAMESPACE + ":" + SUMMARY_TEMPLATE + ":" + OP_CREATE;
    public static final String SUMMARY_TEMPLATE_UPDATE = NAMESPACE + ":" + SUMMARY_TEMPLATE + ":" + OP_UPDATE;
    public static final String SUMMARY_TEMPLATE_DELETE = NAMESPACE + ":" + SUMMARY_TEMPLATE + ":" + OP_DELETE;

    private static final String INDICATOR_TEMPLATE = "indicator_template";
    public static final String INDICATOR_TEMPLATE_CREATE = NAMESPACE + ":" + INDICATOR_TEMPLATE + ":" + OP_CREATE;
    public static final String INDICATOR_TEMPLATE_UPDATE = NAMESPACE + ":" + INDICATOR_TEMPLATE + ":" + OP_UPDATE;
    public static final String INDICATOR_TEMPLATE_DELETE = NAMESPACE + ":" + INDICATOR_TEMPLATE + ":" + OP_DELETE;

    private static final String EXTERNAL_ACTIONS = "external_actions";
    public static final String EXTERNAL_ACTIONS_CREATE = NAMESPACE + ":" + EXTERNAL_ACTIONS + ":" + OP_CREATE;
    public static final String EXTERNAL_ACTIONS_UPDATE = NAMESPACE + ":" + EXTERNAL_ACTIONS + ":" + OP_UPDATE;
    public static final String EXTERNAL_ACTIONS_DELETE = NAMESPACE + ":" + EXTERNAL_ACTIONS + ":" + OP_DELETE;

    /**
     * Holds exactly twelve names, and auditEventTypes() reports only what is listed here.
     */
    private static final Set<String> ALL_EVENTS = Stream.of(
            EVENT_TYPE_CATEGORY_CREATE, EVENT_TYPE_CATEGORY_UPDATE, EVENT_TYPE_CATEGORY_DELETE,
            SUMMARY_TEMPLATE_CREATE, SUMMARY_TEMPLATE_UPDATE, SUMMARY_TEMPLATE_DELETE,
            INDICATOR_TEMPLATE_CREATE, INDICATOR_TEMPLATE_UPDATE, INDICATOR_TEMPLATE_DELETE,
            EXTERNAL_ACTIONS_CREATE, EXTERNAL_ACTIONS_UPDATE, EXTERNAL_ACTIONS_DELETE

    ).collect(Collectors.toSet());

    /**
     * Must stay above FORMAT_DESCRIPTORS. Static fields initialize in textual order, and
     * createAllDescriptors() reads URN, which would still be null if it were declared later.
     */
    private static final GraylogURN URN = new GraylogURN();
    public static final Map<String, FormatDescriptor> FORMAT_DESCRIPTORS = createAllDescriptors();

    private static Map<String, FormatDescriptor> createAllDescriptors() {
        // Merges the four single-entry maps. Guava's builder throws at build() if two groups
        // produce the same key.
        return ImmutableMap.<String, FormatDescriptor>builder()
                .putAll(createDescriptors(EVENT_TYPE_CATEGORY, "Event type Category"))
                .putAll(createDescriptors(SUMMARY_TEMPLATE, "Message Summary Template"))
                .putAll(createDescriptors(INDICATOR_TEMPLATE, "Indicator Template"))
                .putAll(createDescriptors(EXTERNAL_ACTIONS, "External Action"))
                .build();
    }

    private static Map<String, FormatDescriptor> createDescriptors(String group, String description) {
        // For example, with group indicator_template, an update whose request entity has title X
        // fills ${title} to give Updating Indicator Template "X". Delete messages use ${id}, taken
        // from the path parameters, instead of the title.
        return ImmutableMap.<String, FormatDescriptor>builder()
                .put(
                        NAMESPACE + ":" + group,
                        FormatDescriptor.buildObject(URN.pluginURN(NAMESPACE, group))
                                .addAttribute("title", "$.request_entity.title")
                                .addAttribute("id", "$.path_params.id")
                                .addAction(OP_CREATE, "Creating " + description + " \"${title}\"")
                                .addAction(OP_UPDATE, "Updating " + description + " \"${title}\"")
                                .addAction(OP_DELETE, "Deleting " + description + " \"${id}\"")
                                .build()
                )
                .build();
    }

    @Override
    public Set<String> auditEventTypes() {
        return ALL_EVENTS;
    }
}
