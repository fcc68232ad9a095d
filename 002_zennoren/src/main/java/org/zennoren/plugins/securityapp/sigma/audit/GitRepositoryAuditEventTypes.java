/*
 * Supplies the audit event type names for Sigma Git repository actions, built once from a fixed
 * action list.
 */
package org.zennoren.plugins.securityapp.sigma.audit;

import com.google.common.collect.ImmutableSet;
import org.graylog2.audit.PluginAuditEventTypes;

import java.util.Set;

/**
 * Audit event types of the Sigma Git repository REST resource ("sigma:repository:*").
 */
public class GitRepositoryAuditEventTypes implements PluginAuditEventTypes {
    private static final String PREFIX = "sigma:repository:";
    /**
     * Computed once at class load, so "deleteBulk" becomes "sigma:repository:deleteBulk"; the
     * immutable result holds seven names.
     */
    private static final Set<String> EVENT_TYPES = ImmutableSet.of("create", "createDefault", "update", "refresh",
                    "importAll", "delete", "deleteBulk")
            .stream().map(action -> PREFIX + action).collect(ImmutableSet.toImmutableSet());

    @Override
    public Set<String> auditEventTypes() {
        return EVENT_TYPES;
    }
}
