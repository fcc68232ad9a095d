package org.zennoren.plugins.archive.indexer.retention.strategies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.indexer.retention.RetentionStrategyConfig;
import org.zennoren.plugins.archive.job.IndexAction;

/**
 * Keep the newest max_number_of_indices indices of an index set; archive older ones, then apply
 * index_action to them.
 */
public record ArchiveRetentionStrategyConfig(@JsonProperty("max_number_of_indices") int maxNumberOfIndices,
                                             @JsonProperty("index_action") IndexAction indexAction) implements RetentionStrategyConfig {
    @JsonCreator
    public ArchiveRetentionStrategyConfig {
    }
}
