/*
 * Registers the security app's parts with the plugin framework when the module is configured: its
 * event entity scope, its permissions, a view-initializing migration and a named view resolver.
 */
package org.zennoren.plugins.securityapp;

import org.zennoren.plugins.securityapp.dashboards.SecurityViewResolver;
import org.zennoren.plugins.securityapp.dashboards.V20220222140000_InitializeSecurityViews;
import org.graylog2.plugin.PluginModule;

public class SecurityAppModule extends PluginModule {
    @Override
    protected void configure() {
        addEntityScope(SecurityEventScope.class);

        addPermissions(SecurityAppPermissions.class);

        addMigration(V20220222140000_InitializeSecurityViews.class);
        installViewResolver(SecurityViewResolver.NAME, SecurityViewResolver.class);
    }
}
