/*
 * Declares the six investigation permission strings and registers them with the permission system
 * through PluginPermissions.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

public class InvestigationPermissions implements PluginPermissions {
    public static final String INVESTIGATIONS_CREATE = "investigations:create";
    public static final String INVESTIGATIONS_EDIT = "investigations:edit";
    public static final String INVESTIGATIONS_ARCHIVE = "investigations:archive";
    public static final String INVESTIGATIONS_READ = "investigations:read";
    public static final String INVESTIGATIONS_DELETE = "investigations:delete";
    public static final String INVESTIGATIONS_MANAGE = "investigations:manage";


    /**
     * String-only copy of the same six values for code that checks names directly; a permission
     * added to one set has to be added to the other.
     */
    public static final Set<String> ALL = ImmutableSet.of(
            INVESTIGATIONS_CREATE,
            INVESTIGATIONS_EDIT,
            INVESTIGATIONS_ARCHIVE,
            INVESTIGATIONS_READ,
            INVESTIGATIONS_DELETE,
            INVESTIGATIONS_MANAGE
    );

    /**
     * Built once per instance and returned as-is by permissions(); ImmutableSet keeps this
     * declaration order.
     */
    private final ImmutableSet<Permission> permissions = ImmutableSet.of(
            Permission.create(INVESTIGATIONS_CREATE, ""),
            Permission.create(INVESTIGATIONS_EDIT, ""),
            Permission.create(INVESTIGATIONS_ARCHIVE, ""),
            Permission.create(INVESTIGATIONS_READ, ""),
            Permission.create(INVESTIGATIONS_DELETE, ""),
            Permission.create(INVESTIGATIONS_MANAGE, "")
    );

    @Override
    public Set<Permission> permissions() {
        return permissions;
    }

    /**
     * Empty, so no investigation permission comes with the reader base set; each one must be
     * granted explicitly.
     */
    @Override
    public Set<Permission> readerBasePermissions() {
        return Collections.emptySet();
    }
}
