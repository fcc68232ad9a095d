/*
 * Finds the index set used for restores: reads the id stored in cluster config and resolves it in
 * the registry.
 */
package org.zennoren.plugins.archive.indexer;

import java.util.Optional;

import javax.inject.Inject;

import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.IndexSetRegistry;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.zennoren.plugins.archive.config.ArchiveIndexSetConfig;

/**
 * The index set restored archives go into, as recorded by the AddArchiveIndexSet migration.
 */
public class ArchiveIndexSetProvider {
    private final ClusterConfigService clusterConfigService;
    private final IndexSetRegistry indexSetRegistry;

    @Inject
    public ArchiveIndexSetProvider(ClusterConfigService clusterConfigService, IndexSetRegistry indexSetRegistry) {
        this.clusterConfigService = clusterConfigService;
        this.indexSetRegistry = indexSetRegistry;
    }

    public Optional<IndexSet> get() {
        // Empty when no config is stored or when the stored id no longer matches a registered
        // index set.
        return Optional.ofNullable(clusterConfigService.get(ArchiveIndexSetConfig.class))
                .flatMap(config -> indexSetRegistry.get(config.indexSetId()));
    }
}
