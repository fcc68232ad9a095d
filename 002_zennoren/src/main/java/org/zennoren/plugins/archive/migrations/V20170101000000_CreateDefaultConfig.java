/*
 * Migration that persists the provider's default archive config into cluster config, so that later
 * migrations such as the backend move find a stored config to work on.
 */
package org.zennoren.plugins.archive.migrations;

import java.time.ZonedDateTime;

import javax.inject.Inject;

import org.graylog2.migrations.Migration;

import org.graylog2.plugin.cluster.ClusterConfigService;
import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;

/**
 * Stores the default archive config when none (of any version) is stored.
 */
public class V20170101000000_CreateDefaultConfig extends Migration {
    private final ArchiveConfigProvider archiveConfigProvider;
    private final ClusterConfigService clusterConfigService;

    @Inject
    public V20170101000000_CreateDefaultConfig(ArchiveConfigProvider archiveConfigProvider, ClusterConfigService clusterConfigService) {
        this.archiveConfigProvider = archiveConfigProvider;
        this.clusterConfigService = clusterConfigService;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2017-01-01T00:00:00Z");
    }

    @Override
    public void upgrade() {
        // getArchiveConfig is empty only when nothing is stored. In that case get() yields the
        // defaults, and they are converted to the DTO form kept in cluster config. A stored config
        // is never overwritten.
        if (archiveConfigProvider.getArchiveConfig().isEmpty()) {
            clusterConfigService.write(new ArchiveConfig.Converter().toDto(archiveConfigProvider.get()));
        }
    }
}
