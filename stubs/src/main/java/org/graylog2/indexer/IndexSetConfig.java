// Stand-in for the host server's index set settings, stored in "index_sets": only the members this
// project calls.
package org.graylog2.indexer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.graylog2.indexer.retention.RetentionStrategyConfig;

public record IndexSetConfig(@Nullable @JsonProperty("id") String id,
                             @JsonProperty("title") String title,
                             @JsonProperty("description") String description,
                             @JsonProperty("index_prefix") String indexPrefix,
                             @JsonProperty("writable") boolean isWritable,
                             @JsonProperty("retention_strategy_class") String retentionStrategyClass,
                             @JsonProperty("retention_strategy") RetentionStrategyConfig retentionStrategy) {
    @JsonCreator
    public IndexSetConfig {
    }

    public IndexSetConfig withId(String id) {
        return new IndexSetConfig(id, title, description, indexPrefix, isWritable, retentionStrategyClass, retentionStrategy);
    }
}
