/*
 * Defines the audit event names for changes to anomaly detector settings and definitions, reports
 * them as one fixed set through auditEventTypes, and supplies format descriptors that turn request
 * data into readable audit messages. Each event name has the form namespace:object:action. The
 * first two parts are the key of a descriptor in DESCRIPTORS, and the last part names one of that
 * descriptor's addAction entries.
 */
package org.zennoren.plugins.securityapp.anomaly.audit;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zennoren.plugins.auditlog.common.GraylogURN;
import org.zennoren.plugins.auditlog.formatter.FormatDescriptor;
import org.graylog2.audit.PluginAuditEventTypes;

public class AnomalyDetectionAuditEventTypes implements PluginAuditEventTypes {
    private static final String NAMESPACE = "anomaly";
    private static final String CONFIG = "config";
    private static final String DEFINITION = "definition";

    /**
     * These two prefixes are also the DESCRIPTORS keys, so they must stay equal to the first two
     * parts of every event name below; for example, ANOMALY_CONFIG is "anomaly:config".
     */
    private static final String ANOMALY_CONFIG = NAMESPACE + ":" + CONFIG;
    private static final String ANOMALY_DEF = NAMESPACE + ":" + DEFINITION;

    /**
     * Example: this is "anomaly:config:update", which resolves to the ANOMALY_CONFIG descriptor
     * and its "update" action message.
     */
    public static final String ANOMALY_CONFIG_UPDATE = ANOMALY_CONFIG + ":update";
    public static final String ANOMALY_EVENT_UPDATE = ANOMALY_CONFIG + ":updateEventDefinition";
    public static final String ANOMALY_DEFINITION_CREATE = ANOMALY_DEF + ":create";
    public static final String ANOMALY_DEFINITION_UPDATE = ANOMALY_DEF + ":update";
    public static final String ANOMALY_DEFINITION_DELETE = ANOMALY_DEF + ":delete";

    /**
     * The set is made unmodifiable, so callers of auditEventTypes cannot change which event types
     * are registered.
     */
    private static final Set<String> EVENTS = Stream.of(
            ANOMALY_CONFIG_UPDATE,
            ANOMALY_EVENT_UPDATE,
            ANOMALY_DEFINITION_CREATE,
            ANOMALY_DEFINITION_UPDATE,
            ANOMALY_DEFINITION_DELETE
    ).collect(Collectors.collectingAndThen(Collectors.toSet(), Collections::unmodifiableSet));

    @Override
    public Set<String> auditEventTypes() {
        return EVENTS;
    }

    /**
     * The definition descriptor gives two JSON paths for id, the request body and the first path
     * parameter. The config descriptor's messages choose "enabled" or "disabled" from the request
     * body flag.
     */
    public static class Formatter {

        /**
         * One shared instance builds the object URNs for both descriptors from NAMESPACE and the
         * object part.
         */
        private static final GraylogURN URN = new GraylogURN();

        /**
         * Descriptors allow us to build audit event additions that are specific to this plugin's audit events
         */
        public static final ImmutableMap<String, FormatDescriptor> DESCRIPTORS = ImmutableMap.<String, FormatDescriptor>builder()
                .put(ANOMALY_CONFIG, FormatDescriptor.buildObject(URN.pluginURN(NAMESPACE, CONFIG))
                        .addAttribute("id", "$.request_entity.id")
                        .addAttribute("enabled", "$.request_entity.enabled")
                        .addAction("update", "Anomaly detector '${id}' ${if enabled}enabled${else}disabled${end}.")
                        .addAction("updateEventDefinition", "Event definition for anomaly detector '${id}' ${if enabled}enabled${else}disabled${end}.")
                        .build())
                .put(ANOMALY_DEF, FormatDescriptor.buildObject(URN.pluginURN(NAMESPACE, DEFINITION))
                        .addAttribute("id", "$.request_entity.id", "$.path_params.id[0]")
                        .addAttribute("name", "$.request_entity.name")
                        .addAction("create", "Anomaly detector '${name}' created.")
                        .addAction("update", "Anomaly detector '${id}' updated.")
                        .addAction("delete", "Anomaly detector '${id}' deleted.")
                        .build())
                .build();
    }
}
