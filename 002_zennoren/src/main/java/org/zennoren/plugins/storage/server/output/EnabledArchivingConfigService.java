package org.zennoren.plugins.storage.server.output;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.zennoren.plugins.storage.server.InstantArchivingConfigDeleteEvent;
import org.zennoren.plugins.storage.server.InstantArchivingConfigUpdateEvent;
import org.zennoren.plugins.storage.server.rest.InstantArchivingConfiguration;
import org.zennoren.plugins.storage.server.rest.InstantArchivingConfigurationService;

/**
 * The enabled archiving configs, kept in memory for the output. They are read again after a config
 * event, and at the latest after ten seconds (enabling or disabling posts no event).
 */
@Singleton
public class EnabledArchivingConfigService {
    private final InstantArchivingConfigurationService configurationService;
    private volatile Supplier<List<InstantArchivingConfiguration>> enabledConfigs;

    @Inject
    public EnabledArchivingConfigService(InstantArchivingConfigurationService configurationService, EventBus eventBus) {
        this.configurationService = configurationService;
        this.enabledConfigs = loader();
        eventBus.register(this);
    }

    private Supplier<List<InstantArchivingConfiguration>> loader() {
        return Suppliers.memoizeWithExpiration(() -> configurationService.streamAll()
                .filter(InstantArchivingConfiguration::enabled).toList(), 10, TimeUnit.SECONDS);
    }

    /** The enabled configs that archive at least one of the streams. */
    public List<InstantArchivingConfiguration> getEnabledConfigsForStreams(Collection<String> streamIds) {
        return enabledConfigs.get().stream()
                .filter(config -> config.streamIds().stream().anyMatch(streamIds::contains))
                .toList();
    }

    @Subscribe
    public void handleConfigUpdate(InstantArchivingConfigUpdateEvent event) {
        enabledConfigs = loader();
    }

    @Subscribe
    public void handleConfigDelete(InstantArchivingConfigDeleteEvent event) {
        enabledConfigs = loader();
    }
}
