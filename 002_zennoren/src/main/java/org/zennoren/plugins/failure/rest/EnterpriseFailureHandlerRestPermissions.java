/*
 * Declares the three permission strings that guard the failure handling REST endpoints and hands
 * them, each with a description, to the server through the PluginPermissions contract.
 */
package org.zennoren.plugins.failure.rest;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

public class EnterpriseFailureHandlerRestPermissions implements PluginPermissions {
    public static final String FAILURE_HANDLER_CONFIG_READ = "enterprise_failure_handler_config:read";
    public static final String FAILURE_HANDLER_CONFIG_EDIT = "enterprise_failure_handler_config:edit";
    public static final String FAILURES_READ = "enterprise_failures:read";

    /**
     * Built once per instance; permissions() returns this same immutable set on every call.
     */
    private final Set<Permission> permissions = ImmutableSet.of(
            Permission.create(FAILURE_HANDLER_CONFIG_READ, "Read the failure handling configuration"),
            Permission.create(FAILURE_HANDLER_CONFIG_EDIT, "Edit the failure handling configuration"),
            Permission.create(FAILURES_READ, "Read indexing and processing failures"));

    @Override
    public Set<Permission> permissions() {
        return permissions;
    }

    @Override
    public Set<Permission> readerBasePermissions() {
        // Adds none of the three to the reader base permissions, so a user gets them only where
        // they are granted some other way.
        return ImmutableSet.of();
    }
}
