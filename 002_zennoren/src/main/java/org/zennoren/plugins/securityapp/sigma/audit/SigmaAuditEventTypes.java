/*
 * Supplies the audit event type names for Sigma rule actions, built once from a fixed action list.
 */
package org.zennoren.plugins.securityapp.sigma.audit;

import com.google.common.collect.ImmutableSet;
import org.graylog2.audit.PluginAuditEventTypes;

import java.util.Set;

/**
 * Audit event types of the Sigma rule REST resource ("sigma:rule:*").
 */
public class SigmaAuditEventTypes implements PluginAuditEventTypes {
    private static final String PREFIX = "sigma:rule:";
    /**
     * Each action gets the prefix, so "addNotificationsBulk" becomes
     * "sigma:rule:addNotificationsBulk"; every call returns the same immutable set of twelve
     * names.
     */
    private static final Set<String> EVENT_TYPES = ImmutableSet.of("create", "update", "enable", "disable", "delete",
                    "enableBulk", "disableBulk", "deleteBulk", "addNotificationsBulk", "import", "download", "upload")
            .stream().map(action -> PREFIX + action).collect(ImmutableSet.toImmutableSet());

    @Override
    public Set<String> auditEventTypes() {
        return EVENT_TYPES;
    }
}
