/*
 * Two stream configs are checked one at a time in cluster config. For each one that is missing, an
 * index set is saved first, then a stream bound to that index set, and the stream's id is stored
 * as the config value. Each config is handled separately, so if one of the two ids is already
 * present, only the missing index set and stream are built.
 */
package org.zennoren.plugins.securityapp.migrations;

import org.bson.types.ObjectId;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indexset.IndexSetService;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.streams.StreamImpl;
import org.graylog2.streams.StreamService;

import javax.inject.Inject;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates one index set and one stream each for the log messages and the events copied into
 * investigations, and records the stream ids in cluster config. Runs only once.
 */
public class V20230131153000_AddInvestigationsIndexSetsAndStreams extends Migration {
    private final IndexSetService indexSetService;
    private final StreamService streamService;
    private final ClusterConfigService clusterConfigService;

    @Inject
    public V20230131153000_AddInvestigationsIndexSetsAndStreams(IndexSetService indexSetService, StreamService streamService,
                                                                ClusterConfigService clusterConfigService) {
        this.indexSetService = indexSetService;
        this.streamService = streamService;
        this.clusterConfigService = clusterConfigService;
    }

    @Override
    public ZonedDateTime createdAt() {
        // The instant is the same one written as digits in the class name.
        return ZonedDateTime.parse("2023-01-31T15:30:00Z");
    }

    @Override
    public void upgrade() {
        // A null result means the config was never written, which is the only case that creates
        // anything. An existing id is left untouched.
        if (clusterConfigService.get(InvestigationMessagesStreamConfig.class) == null) {
            clusterConfigService.write(InvestigationMessagesStreamConfig.create(
                    create("Investigation Messages", "gl-investigation-messages", "Log messages added to investigations")));
        }
        if (clusterConfigService.get(InvestigationEventsStreamConfig.class) == null) {
            clusterConfigService.write(InvestigationEventsStreamConfig.create(
                    create("Investigation Events", "gl-investigation-events", "Events added to investigations")));
        }
    }

    /**
     * The title and description are shared by the index set and the stream. The return value is
     * the id that the stream save hands back, and upgrade stores it in the config record.
     */
    private String create(String title, String prefix, String description) {
        // The index set must be saved before the stream, because the stream's fields need the id
        // of the saved index set.
        final IndexSetConfig indexSet = indexSetService.save(IndexSetConfig.builder().title(title)
                .description(description).indexPrefix(prefix).build());
        // The "index_set_id" field links the new stream to the index set saved just above. The
        // stream is created enabled, and the false flag keeps its messages in the default stream
        // as well.
        return streamService.save(new StreamImpl(new ObjectId(), Map.of("title", title, "description", description,
                "index_set_id", indexSet.id(), "disabled", false, "remove_matches_from_default_stream", false),
                List.of(), Set.of(), null));
    }
}
