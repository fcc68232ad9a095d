package org.zennoren.plugins.cloud.config;

import java.util.Map;

import javax.inject.Inject;

import org.graylog2.web.PluginUISettingsProvider;

/** Hands the web interface the product analytics settings; analytics are off without an API key. */
public class PosthogSettingsProvider implements PluginUISettingsProvider<Map<String, Object>> {
    private final CloudPluginConfig config;

    @Inject
    public PosthogSettingsProvider(CloudPluginConfig config) {
        this.config = config;
    }

    @Override
    public Map<String, Object> pluginSettings() {
        return Map.of("posthog_enabled", !config.getPosthogApiKey().isBlank(),
                "posthog_api_key", config.getPosthogApiKey(),
                "posthog_host", config.getPosthogHost());
    }
}
