/*
 * Declares the four asset permission strings and offers them to the permission system as plugin
 * permissions; readers get none by default.
 */
package org.zennoren.plugins.securityapp.asset.rest;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

public class AssetPermissions implements PluginPermissions {

    public static final String ASSET_CREATE = "asset:create";
    public static final String ASSET_EDIT = "asset:edit";
    public static final String ASSET_READ = "asset:read";
    public static final String ASSET_DELETE = "asset:delete";

    /**
     * Plain string view of the same four permissions, for code that needs the names rather than
     * Permission objects.
     */
    public static final Set<String> ALL = ImmutableSet.of(
            ASSET_CREATE,
            ASSET_EDIT,
            ASSET_READ,
            ASSET_DELETE
    );

    /**
     * Built once per instance, with an empty description for each permission; it must list the
     * same names as ALL.
     */
    private final ImmutableSet<Permission> permissions = ImmutableSet.of(
            Permission.create(ASSET_CREATE, ""),
            Permission.create(ASSET_EDIT, ""),
            Permission.create(ASSET_READ, ""),
            Permission.create(ASSET_DELETE, "")
    );

    @Override
    public Set<Permission> permissions() {
        return permissions;
    }

    @Override
    public Set<Permission> readerBasePermissions() {
        // Empty, so the base reader role gets no asset access, not even read.
        return Collections.emptySet();
    }
}
