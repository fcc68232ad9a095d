/*
 * Migration that makes sure two built-in roles for custom notifications exist, using
 * MigrationHelpers.ensureBuiltinRole with permission strings from CustomizationRestPermissions.
 */
package org.zennoren.plugins.customization.migrations;

import com.google.common.collect.ImmutableSet;

import java.time.ZonedDateTime;

import javax.inject.Inject;

import org.zennoren.plugins.customization.permissions.CustomizationRestPermissions;
import org.graylog2.migrations.Migration;
import org.graylog2.migrations.MigrationHelpers;

public class V20210409140000_CreateCustomNotificationRoles extends Migration {

    private final MigrationHelpers helpers;

    @Inject
    public V20210409140000_CreateCustomNotificationRoles(MigrationHelpers helpers) {
        this.helpers = helpers;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2021-04-09T14:00:00Z");
    }

    @Override
    public void upgrade() {

        // The editor role gets read and update, and update is what create, update and delete on
        // the notifications resource each require.
        helpers.ensureBuiltinRole(
                "Custom Notification Editor",
                "Grants full control over Custom Notification configuration and management (built-in)",
                ImmutableSet.of(CustomizationRestPermissions.CUSTOM_NOTIFICATION_READ, CustomizationRestPermissions.CUSTOM_NOTIFICATION_UPDATE));

        // The viewer role gets only read, enough for listing notifications and fetching one by id.
        helpers.ensureBuiltinRole(
                "Custom Notification Viewer",
                "Grants read access to Custom Notifications (built-in)",
                ImmutableSet.of(CustomizationRestPermissions.CUSTOM_NOTIFICATION_READ));
    }
}
