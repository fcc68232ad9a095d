/*
 * Defines the plugin's four permission strings, each "customization:" plus a resource and an
 * action, and reports them to the permission system. permissions returns all four with
 * descriptions, while readerBasePermissions returns only the two read permissions. The role
 * migrations and REST resources refer to these same constants.
 */
package org.zennoren.plugins.customization.permissions;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

public class CustomizationRestPermissions implements PluginPermissions {

    private static final String NAMESPACE = "customization:";
    public static final String THEME_OVERRIDES_READ = NAMESPACE + "theme:read";
    public static final String THEME_OVERRIDES_UPDATE = NAMESPACE + "theme:update";
    public static final String CUSTOM_NOTIFICATION_READ = NAMESPACE + "notification:read";
    public static final String CUSTOM_NOTIFICATION_UPDATE = NAMESPACE + "notification:update";

    /**
     * Built once per instance and returned by permissions() on every call.
     */
    private final ImmutableSet<Permission> permissions = ImmutableSet.of(
            Permission.create(THEME_OVERRIDES_READ, "Read theme overrides"),
            Permission.create(THEME_OVERRIDES_UPDATE, "Update theme overrides"),
            Permission.create(CUSTOM_NOTIFICATION_READ, "Read custom notifications"),
            Permission.create(CUSTOM_NOTIFICATION_UPDATE, "Update custom notifications")
    );

    @Override
    public Set<Permission> permissions() {
        return permissions;
    }

    @Override
    public Set<Permission> readerBasePermissions() {
        // Builds a new set on each call; its two entries repeat the read entries of the field
        // above with the same descriptions.
        return ImmutableSet.of(
                Permission.create(THEME_OVERRIDES_READ, "Read theme overrides"),
                Permission.create(CUSTOM_NOTIFICATION_READ, "Read custom notifications")
        );
    }

}
