/*
 * Declares the six permission strings checked by the archive REST resources and granted by the
 * role migration, and registers each one with a description. No archive permission is added to the
 * reader base permissions.
 */
package org.zennoren.plugins.archive.rest;

import java.util.Collections;
import java.util.Set;

import org.graylog2.plugin.security.Permission;
import org.graylog2.plugin.security.PluginPermissions;

/**
 * Permissions of the archive REST resources.
 */
public class ArchiveRestPermissions implements PluginPermissions {
    /**
     * Archive permissions use the archive: prefix, while configuration and backend permissions use
     * archiveconfig:, so a grant on one prefix does not cover the other.
     */
    public static final String ARCHIVE_READ = "archive:read";
    public static final String ARCHIVE_CREATE = "archive:create";
    public static final String ARCHIVE_DELETE = "archive:delete";
    public static final String ARCHIVE_RESTORE = "archive:restore";
    public static final String ARCHIVE_CONFIG_READ = "archiveconfig:read";
    public static final String ARCHIVE_CONFIG_UPDATE = "archiveconfig:update";

    /**
     * Set.of rejects duplicates, so two entries with equal Permission values would fail class
     * initialisation.
     */
    private static final Set<Permission> PERMISSIONS = Set.of(
            Permission.create(ARCHIVE_READ, "Read archives"),
            Permission.create(ARCHIVE_CREATE, "Create archives"),
            Permission.create(ARCHIVE_DELETE, "Delete archives"),
            Permission.create(ARCHIVE_RESTORE, "Restore archives"),
            Permission.create(ARCHIVE_CONFIG_READ, "Read archive configuration and backends"),
            Permission.create(ARCHIVE_CONFIG_UPDATE, "Update archive configuration and backends"));

    @Override
    public Set<Permission> permissions() {
        return PERMISSIONS;
    }

    @Override
    public Set<Permission> readerBasePermissions() {
        // Empty, so readers get no archive access by default; access comes from roles such as
        // those created by the role migration.
        return Collections.emptySet();
    }
}
