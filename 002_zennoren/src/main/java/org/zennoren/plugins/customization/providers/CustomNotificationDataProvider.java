/*
 * Supplies custom notifications to the web UI's plugin settings, but only when the license check
 * passes; otherwise the UI gets an empty map.
 */
package org.zennoren.plugins.customization.providers;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.customization.license.CustomizationLicenseCheck;
import org.zennoren.plugins.customization.storage.CustomNotificationDataService;
import org.graylog2.web.PluginUISettingsProvider;

public class CustomNotificationDataProvider implements PluginUISettingsProvider {

    private final CustomizationLicenseCheck licenseChecker;
    private final CustomNotificationDataService customNotificationDataService;

    @Inject
    public CustomNotificationDataProvider(CustomizationLicenseCheck licenseChecker, CustomNotificationDataService customNotificationDataService) {
        this.licenseChecker = licenseChecker;
        this.customNotificationDataService = customNotificationDataService;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> pluginSettings() {
        // Without a valid license an empty map is returned and the data service is never queried.
        if (!licenseChecker.isValid()) {
            return Maps.newHashMap();
        }

        // Keeps only entries that are both active and set to show at login; an active notification
        // whose atLogin is false is dropped. The raw Map cast widens the values to Object, which
        // is why the unchecked warning is suppressed, and the keys come from getAll's map
        // unchanged.
        return (Map) customNotificationDataService.getAll().entrySet().stream().filter(e -> e.getValue().isActive() && e.getValue().atLogin()).collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
    }
}
