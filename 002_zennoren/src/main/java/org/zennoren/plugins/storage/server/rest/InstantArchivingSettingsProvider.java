/*
 * Provides the instant archiving UI settings. The feature is reported as enabled when either the
 * injected named setting or the instant_archiving feature flag is on.
 */
package org.zennoren.plugins.storage.server.rest;

import javax.inject.Inject;
import javax.inject.Named;

import org.graylog2.featureflag.FeatureFlags;
import org.graylog2.web.PluginUISettingsProvider;

public class InstantArchivingSettingsProvider implements PluginUISettingsProvider<InstantArchivingSettings> {
    private final boolean instantArchivingEnabled;

    @Inject
    public InstantArchivingSettingsProvider(@Named("instant_archiving_enabled") boolean instantArchivingEnabled,
                                            FeatureFlags featureFlags) {
        // Worked out once at construction, so the flag value is fixed for this instance. For
        // example, a named setting of false with the flag on gives true, and only both off gives
        // false.
        this.instantArchivingEnabled = featureFlags.isOn("instant_archiving") || instantArchivingEnabled;
    }

    @Override
    public InstantArchivingSettings pluginSettings() {
        return new InstantArchivingSettings(
                this.instantArchivingEnabled
        );
    }
}
