/*
 * Declares the two permissions that guard anomaly detector configurations, both as plain names and
 * as described Permission objects.
 */
package org.zennoren.plugins.securityapp.anomaly;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

/**
 * Read and edit permissions for anomaly detector configurations.
 */
public class AnomalyDetectionPermissions implements PluginPermissions {
    public static final String ANOMALY_CONFIGURATION_READ = "anomaly_configuration:read";
    public static final String ANOMALY_CONFIGURATION_EDIT = "anomaly_configuration:edit";

    /**
     * Both permission names as strings, matching the two entries of permissions below.
     */
    public static final Set<String> ALL = ImmutableSet.of(ANOMALY_CONFIGURATION_READ, ANOMALY_CONFIGURATION_EDIT);

    private final ImmutableSet<Permission> permissions = ImmutableSet.of(
            Permission.create(ANOMALY_CONFIGURATION_READ, "Read anomaly detector configurations"),
            Permission.create(ANOMALY_CONFIGURATION_EDIT, "Edit anomaly detector configurations"));

    @Override
    public Set<Permission> permissions() {
        return permissions;
    }

    /**
     * No anomaly permission is in the reader base set, so readers get neither of them by default.
     */
    @Override
    public Set<Permission> readerBasePermissions() {
        return Collections.emptySet();
    }
}
