/*
 * Registers the customization feature when Guice calls configure(). It adds two REST resources,
 * two UI settings providers each under its own key string, a permissions class, an audit event
 * type class and three migrations.
 */
package org.zennoren.plugins.customization;

import org.graylog2.plugin.PluginModule;
import org.zennoren.plugins.customization.audit.CustomizationAuditEventTypes;
import org.zennoren.plugins.customization.migrations.V20210217190000_CreateThemeOverrideRoles;
import org.zennoren.plugins.customization.migrations.V20210409140000_CreateCustomNotificationRoles;
import org.zennoren.plugins.customization.migrations.V20230905130900_MigrateThemeNamesInCustomizations;
import org.zennoren.plugins.customization.permissions.CustomizationRestPermissions;
import org.zennoren.plugins.customization.providers.CustomNotificationDataProvider;
import org.zennoren.plugins.customization.providers.ThemeDataProvider;
import org.zennoren.plugins.customization.resources.CustomNotificationResource;
import org.zennoren.plugins.customization.resources.ThemeResource;

/**
 * Registers the theme-override and custom-notification endpoints, their UI settings, permissions,
 * audit event types and migrations.
 */
public class EnterpriseCustomizationModule extends PluginModule {
    @Override
    protected void configure() {
        // Resources, providers, permissions and audit types are only picked up if they are listed
        // here, so a new class in this feature needs a matching call in configure().
        addRestResource(ThemeResource.class);
        addRestResource(CustomNotificationResource.class);
        addPluginUISettingsProvider("org.zennoren.plugins.customization.theme", ThemeDataProvider.class);
        addPluginUISettingsProvider("org.zennoren.plugins.customization.notification", CustomNotificationDataProvider.class);
        addPermissions(CustomizationRestPermissions.class);
        addAuditEventTypes(CustomizationAuditEventTypes.class);
        addMigration(V20210217190000_CreateThemeOverrideRoles.class);
        addMigration(V20210409140000_CreateCustomNotificationRoles.class);
        addMigration(V20230905130900_MigrateThemeNamesInCustomizations.class);
    }
}
