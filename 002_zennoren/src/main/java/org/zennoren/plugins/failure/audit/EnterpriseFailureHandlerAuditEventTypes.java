/*
 * Declares the single audit event type this plugin emits,
 * "enterprise_failure_handler:config:update", built from a namespace prefix shared by its event
 * types.
 */
package org.zennoren.plugins.failure.audit;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.audit.PluginAuditEventTypes;

public class EnterpriseFailureHandlerAuditEventTypes implements PluginAuditEventTypes {
    private static final String NAMESPACE = "enterprise_failure_handler:";

    public static final String CONFIG_UPDATE = NAMESPACE + "config:update";

    @Override
    public Set<String> auditEventTypes() {
        return ImmutableSet.of(CONFIG_UPDATE);
    }
}
