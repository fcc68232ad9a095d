/*
 * Defines the audit event type names for investigations, their notes, statuses and priorities, and
 * describes how each one is rendered as text. Every name has the form
 * "investigations:<object>:<action>". auditEventTypes() reports the full set of names.
 * Formatter.DESCRIPTORS holds one descriptor per object, keyed by the first two segments of a
 * name. Each descriptor's action keys match the third segment. So adding an event type means
 * adding its constant, adding it to EVENT_TYPES, and adding a matching action to the right
 * descriptor.
 */
package org.zennoren.plugins.securityapp.investigations.audit;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.zennoren.plugins.auditlog.common.GraylogURN;
import org.zennoren.plugins.auditlog.formatter.FormatDescriptor;
import org.graylog2.audit.PluginAuditEventTypes;

/**
 * Supplies the plugin's audit event names through PluginAuditEventTypes, with the rendering
 * templates kept in the nested Formatter.
 */
public class InvestigationAuditEventTypes implements PluginAuditEventTypes {
    /**
     * First segment of every event type and of every descriptor key below.
     */
    private static final String NAMESPACE = "investigations";
    /**
     * Object segments. Status and priority names do not contain "investigation", so
     * INVESTIGATION_STATUS_CREATE is "investigations:status:create".
     */
    private static final String INVESTIGATION = "investigation";
    private static final String NOTE = "note";
    private static final String STATUS = "status";
    private static final String PRIORITY = "priority";

    /**
     * For example, this evaluates to "investigations:investigation:create", and its "create"
     * suffix is the action key used in the investigation descriptor.
     */
    public static final String INVESTIGATION_CREATE = NAMESPACE + ":" + INVESTIGATION + ":create";
    public static final String INVESTIGATION_UPDATE = NAMESPACE + ":" + INVESTIGATION + ":update";
    public static final String INVESTIGATION_ARCHIVE = NAMESPACE + ":" + INVESTIGATION + ":archive";
    public static final String INVESTIGATION_DELETE = NAMESPACE + ":" + INVESTIGATION + ":delete";
    /**
     * The camel-case suffix must match the "enableNotifications" action key exactly, character for
     * character.
     */
    public static final String INVESTIGATION_ENABLE_NOTIFICATIONS = NAMESPACE + ":" + INVESTIGATION + ":enableNotifications";

    public static final String NOTE_CREATE = NAMESPACE + ":" + NOTE + ":create";
    public static final String NOTE_UPDATE = NAMESPACE + ":" + NOTE + ":update";
    public static final String NOTE_DELETE = NAMESPACE + ":" + NOTE + ":delete";

    /**
     * Bulk operations share the investigation object segment, so the same descriptor formats them,
     * using its "ids" attribute instead of "id".
     */
    public static final String INVESTIGATION_BULK_UPDATE = NAMESPACE + ":" + INVESTIGATION + ":bulkUpdate";
    public static final String INVESTIGATION_BULK_ARCHIVE = NAMESPACE + ":" + INVESTIGATION + ":bulkArchive";
    public static final String INVESTIGATION_BULK_DELETE = NAMESPACE + ":" + INVESTIGATION + ":bulkDelete";

    public static final String INVESTIGATION_STATUS_CREATE = NAMESPACE + ":" + STATUS + ":create";
    public static final String INVESTIGATION_STATUS_UPDATE = NAMESPACE + ":" + STATUS + ":update";
    public static final String INVESTIGATION_STATUS_DELETE = NAMESPACE + ":" + STATUS + ":delete";

    public static final String INVESTIGATION_PRIORITY_CREATE = NAMESPACE + ":" + PRIORITY + ":create";
    public static final String INVESTIGATION_PRIORITY_UPDATE = NAMESPACE + ":" + PRIORITY + ":update";
    public static final String INVESTIGATION_PRIORITY_DELETE = NAMESPACE + ":" + PRIORITY + ":delete";

    /**
     * Holds all 17 constants above. A constant left out of this set is not reported by
     * auditEventTypes() even if a descriptor action exists for it.
     */
    private static final Set<String> EVENT_TYPES = ImmutableSet.<String>builder()
            .add(INVESTIGATION_CREATE)
            .add(INVESTIGATION_UPDATE)
            .add(INVESTIGATION_ARCHIVE)
            .add(INVESTIGATION_DELETE)
            .add(INVESTIGATION_ENABLE_NOTIFICATIONS)
            .add(NOTE_CREATE)
            .add(NOTE_UPDATE)
            .add(NOTE_DELETE)
            .add(INVESTIGATION_BULK_UPDATE)
            .add(INVESTIGATION_BULK_ARCHIVE)
            .add(INVESTIGATION_BULK_DELETE)
            .add(INVESTIGATION_STATUS_CREATE)
            .add(INVESTIGATION_STATUS_UPDATE)
            .add(INVESTIGATION_STATUS_DELETE)
            .add(INVESTIGATION_PRIORITY_CREATE)
            .add(INVESTIGATION_PRIORITY_UPDATE)
            .add(INVESTIGATION_PRIORITY_DELETE)
            .build();

    @Override
    public Set<String> auditEventTypes() {
        // The set is immutable, so handing out the shared instance lets no caller change it.
        return EVENT_TYPES;
    }

    /**
     * Static holder for the per-object format descriptors. Nothing is instantiated.
     */
    public static class Formatter {
        /**
         * Shared builder for the plugin URNs that identify each described object.
         */
        private static final GraylogURN URN = new GraylogURN();

        /**
         * Four entries, keyed "investigations:investigation", ":status", ":priority" and ":note".
         * Each attribute names one or more JSON paths into the audited request entity, response
         * entity or path parameters. Each action template refers to attributes by ${name}. Guava's
         * ImmutableMap builder fails at class initialisation if two keys repeat.
         */
        public static final ImmutableMap<String, FormatDescriptor> DESCRIPTORS =
                ImmutableMap.<String, FormatDescriptor>builder()
                    .put(NAMESPACE + ":" + INVESTIGATION, FormatDescriptor.buildObject(URN.pluginURN(NAMESPACE, INVESTIGATION))
                            .addAttribute("id", "$.response_entity.id", "$.path_params.id[0]", "$.id")
                            .addAttribute("ids", "$.request_entity.requests[*].id")
                            .addAttribute("name", "$.response_entity.name", "$.name")
                            .addAttribute("archiveStatus", "$.request_entity.requests[0].archived", "$.path_params.archive[0]")
                            .addAttribute("notificationsEnabled", "$.path_params.notificationsEnabled[0]")
                            .addAction("create", "Investigation ${name} created.")
                            .addAction("update", "Investigation ${id} updated.")
                            .addAction("delete", "Investigation ${id} deleted.")
                            .addAction("archive", "Archive status updated for investigation ${id}. Archived status: ${archiveStatus}.")
                            .addAction("bulkUpdate", "Bulk update for investigations: ${ids}.")
                            .addAction("bulkArchive", "Bulk update archive status for investigations: ${ids}. Archived status: ${archiveStatus}.")
                            .addAction("bulkDelete", "Bulk delete investigations: ${ids}.")
                            .addAction("enableNotifications", "Investigation assignment notifications were ${if notificationsEnabled}enabled${else}disabled${end}.")
                            .build())
                    .put(NAMESPACE + ":" + STATUS, FormatDescriptor.buildObject(URN.pluginURN(NAMESPACE, STATUS))
                            .addAttribute("id", "$.response_entity.id", "$.path_params.id[0]", "$.id")
                            .addAttribute("status", "$.response_entity.status", "$.status")
                            .addAction("create", "Investigation status '${status}' created with ID ${id}.")
                            .addAction("update", "Investigation status ${id} updated.")
                            .addAction("delete", "Investigation status ${id} deleted.")
                            .build())
                    .put(NAMESPACE + ":" + PRIORITY, FormatDescriptor.buildObject(URN.pluginURN(NAMESPACE, PRIORITY))
                            .addAttribute("id", "$.response_entity.id", "$.path_params.id[0]", "$.id")
                            .addAttribute("priority", "$.response_entity.text", "$.priority")
                            .addAction("create", "Investigation priority '${priority}' created with ID ${id}.")
                            .addAction("update", "Investigation priority ${id} updated.")
                            .addAction("delete", "Investigation priority ${id} deleted.")
                            .build())
                    .put(NAMESPACE + ":" + NOTE, FormatDescriptor.buildObject(URN.pluginURN(NAMESPACE, NOTE))
                            .addAttribute("investigationId", "$.path_params.investigationId[0]")
                            .addAttribute("noteId", "$.path_params.noteId[0]")
                            .addAction("create", "New note added to investigation ${investigationId}.")
                            .addAction("update", "Note ${noteId} updated in investigation ${investigationId}.")
                            .addAction("delete", "Note ${noteId} deleted from investigation ${investigationId}.")
                            .build())
                    .build();
    }
}
