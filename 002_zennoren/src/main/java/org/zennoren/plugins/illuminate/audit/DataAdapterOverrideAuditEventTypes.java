/*
 * Declares the one audit event type for data adapter overrides and returns it from auditEventTypes
 * as a set that is built once and cannot be modified.
 */
package org.zennoren.plugins.illuminate.audit;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.graylog2.audit.PluginAuditEventTypes;

public class DataAdapterOverrideAuditEventTypes implements PluginAuditEventTypes {
    /**
     * Prefix joined to each event name so this plugin's types share one namespace.
     */
    private static final String NAMESPACE = "data_adapter_overrides:";

    public static final String DA_OVERRIDE = NAMESPACE + "data_adapter:override";

    private static final Set<String> EVENTS = Stream.of(DA_OVERRIDE)
            .collect(Collectors.collectingAndThen(Collectors.toSet(), Collections::unmodifiableSet));

    @Override
    public Set<String> auditEventTypes() {
        return EVENTS;
    }
}
