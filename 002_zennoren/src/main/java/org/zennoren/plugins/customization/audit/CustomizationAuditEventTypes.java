/*
 * Declares the plugin's audit event type strings, each the "customization:" prefix plus a resource
 * and an action, and reports them to the audit system through auditEventTypes. The REST resources
 * in this document name these constants in their AuditEvent annotations.
 */
package org.zennoren.plugins.customization.audit;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.audit.PluginAuditEventTypes;

public class CustomizationAuditEventTypes implements PluginAuditEventTypes {

    private static final String NAMESPACE = "customization:";

    public static final String THEME_OVERRIDES_UPDATE = NAMESPACE + "theme:update";
    public static final String THEME_OVERRIDES_DELETE = NAMESPACE + "theme:delete";

    public static final String CUSTOM_NOTIFICATION_UPDATE = NAMESPACE + "notification:update";
    public static final String CUSTOM_NOTIFICATION_DELETE = NAMESPACE + "notification:delete";

    /**
     * auditEventTypes returns only this set, so a new constant must also be added here to be
     * reported.
     */
    private static final ImmutableSet<String> EVENT_TYPES = ImmutableSet.<String>builder()
            .add(THEME_OVERRIDES_UPDATE)
            .add(THEME_OVERRIDES_DELETE)
            .add(CUSTOM_NOTIFICATION_UPDATE)
            .add(CUSTOM_NOTIFICATION_DELETE)
            .build();


    @Override
    public Set<String> auditEventTypes() {
        return EVENT_TYPES;
    }
}
