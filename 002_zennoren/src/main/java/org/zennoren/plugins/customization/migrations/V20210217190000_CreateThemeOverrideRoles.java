/*
 * Migration that makes sure two built-in roles for theme overrides exist, using
 * MigrationHelpers.ensureBuiltinRole with permission strings from CustomizationRestPermissions.
 */
package org.zennoren.plugins.customization.migrations;

import com.google.common.collect.ImmutableSet;

import java.time.ZonedDateTime;

import javax.inject.Inject;

import org.zennoren.plugins.customization.permissions.CustomizationRestPermissions;
import org.graylog2.migrations.Migration;
import org.graylog2.migrations.MigrationHelpers;

public class V20210217190000_CreateThemeOverrideRoles extends Migration {

    private final MigrationHelpers helpers;

    @Inject
    public V20210217190000_CreateThemeOverrideRoles(MigrationHelpers helpers) {
        this.helpers = helpers;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2021-02-14T19:00:00Z");
    }

    @Override
    public void upgrade() {

        // The editor role gets both the read and the update permission, so holders can view
        // overrides as well as change or delete them.
        helpers.ensureBuiltinRole(
                "Theme Override Editor",
                "Grants full control over Theme Overrides configuration and management (built-in)",
                ImmutableSet.of(CustomizationRestPermissions.THEME_OVERRIDES_READ, CustomizationRestPermissions.THEME_OVERRIDES_UPDATE));

        // The viewer role gets only the read permission, which covers the theme GET endpoint but
        // none of the writing ones.
        helpers.ensureBuiltinRole(
                "Theme Override Viewer",
                "Grants read access to Theme Overrides (built-in)",
                ImmutableSet.of(CustomizationRestPermissions.THEME_OVERRIDES_READ));
    }
}
