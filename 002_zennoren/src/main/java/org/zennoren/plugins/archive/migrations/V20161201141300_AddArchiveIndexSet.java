/*
 * Migration that makes sure a dedicated index set for restored indices exists and that cluster
 * config records its id. It creates a set only when no id is recorded or the recorded id names a
 * set that no longer exists, so running it again on an intact setup changes nothing.
 */
package org.zennoren.plugins.archive.migrations;

import java.time.ZonedDateTime;

import javax.inject.Inject;

import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indexset.IndexSetService;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.zennoren.plugins.archive.config.ArchiveIndexSetConfig;

/**
 * Creates the read-only index set that restored archives go into ("restored-archive" prefix) and
 * records its id.
 */
public class V20161201141300_AddArchiveIndexSet extends Migration {
    public static final String INDEX_PREFIX = "restored-archive";

    private final IndexSetService indexSetService;
    private final ClusterConfigService clusterConfigService;

    @Inject
    public V20161201141300_AddArchiveIndexSet(IndexSetService indexSetService, ClusterConfigService clusterConfigService) {
        this.indexSetService = indexSetService;
        this.clusterConfigService = clusterConfigService;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2016-12-01T14:13:00Z");
    }

    @Override
    public void upgrade() {
        final ArchiveIndexSetConfig existing = clusterConfigService.get(ArchiveIndexSetConfig.class);
        // A stored record whose index set was deleted does not count: a new set is created and its
        // id overwrites the stale one.
        if (existing != null && indexSetService.get(existing.indexSetId()).isPresent()) {
            return;
        }
        final IndexSetConfig indexSet = indexSetService.save(IndexSetConfig.builder().title("Restored Archives")
                .description("Indices which have been restored from an archive.").indexPrefix(INDEX_PREFIX).build());
        // The id comes from the saved set, so the record is written only after the save has
        // succeeded.
        clusterConfigService.write(ArchiveIndexSetConfig.create(indexSet.id()));
    }
}
