/*
 * Migration that makes sure two built-in roles exist over the archive permissions. The manager
 * role gets all six permissions declared in ArchiveRestPermissions, and the viewer role gets the
 * two read permissions.
 */
package org.zennoren.plugins.archive.migrations;

import java.time.ZonedDateTime;
import java.util.Set;

import javax.inject.Inject;

import org.graylog2.migrations.Migration;
import org.graylog2.migrations.MigrationHelpers;
import org.zennoren.plugins.archive.rest.ArchiveRestPermissions;

/**
 * Creates the built-in archive roles.
 */
public class V20170328140000_CreateArchiveRoles extends Migration {
    private final MigrationHelpers helpers;

    @Inject
    public V20170328140000_CreateArchiveRoles(MigrationHelpers helpers) {
        this.helpers = helpers;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2017-03-28T14:00:00Z");
    }

    @Override
    public void upgrade() {
        // A permission later added to ArchiveRestPermissions is not granted here automatically;
        // these sets must be edited to include it.
        helpers.ensureBuiltinRole("Archive Manager", "Allows viewing, creating, restoring and deleting archives and managing their configuration",
                Set.of(ArchiveRestPermissions.ARCHIVE_READ, ArchiveRestPermissions.ARCHIVE_CREATE, ArchiveRestPermissions.ARCHIVE_RESTORE,
                        ArchiveRestPermissions.ARCHIVE_DELETE, ArchiveRestPermissions.ARCHIVE_CONFIG_READ,
                        ArchiveRestPermissions.ARCHIVE_CONFIG_UPDATE));
        // Viewing covers both archives and their configuration, but not backends' write
        // operations, which need the config update permission.
        helpers.ensureBuiltinRole("Archive Viewer", "Allows viewing archives and their configuration",
                Set.of(ArchiveRestPermissions.ARCHIVE_READ, ArchiveRestPermissions.ARCHIVE_CONFIG_READ));
    }
}
