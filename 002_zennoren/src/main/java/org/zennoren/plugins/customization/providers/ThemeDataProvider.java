/*
 * Supplies the stored theme overrides to the web UI's plugin settings when the license is valid,
 * and an empty map otherwise.
 */
package org.zennoren.plugins.customization.providers;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.inject.Inject;

import org.zennoren.plugins.customization.license.CustomizationLicenseCheck;
import org.zennoren.plugins.customization.storage.ThemeOverrideDataService;
import org.graylog2.web.PluginUISettingsProvider;

public class ThemeDataProvider implements PluginUISettingsProvider {

    private final CustomizationLicenseCheck licenseChecker;
    private final ThemeOverrideDataService themeOverrideDataService;

    @Inject
    public ThemeDataProvider(CustomizationLicenseCheck licenseChecker, ThemeOverrideDataService themeOverrideDataService) {
        this.licenseChecker = licenseChecker;
        this.themeOverrideDataService = themeOverrideDataService;
    }

    @Override
    public Map<String, Object> pluginSettings() {
        if (licenseChecker.isValid()) {
            // The service's map is passed on without filtering, unlike the notification provider,
            // which drops inactive entries.
            return themeOverrideDataService.get();
        }
        return Maps.newHashMap();
    }
}
