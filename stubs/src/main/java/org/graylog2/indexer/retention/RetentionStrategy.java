// Stand-in for the host server's retention strategy API: only the members this project calls.
package org.graylog2.indexer.retention;

import org.graylog2.indexer.IndexSet;

public interface RetentionStrategy {
    /** Applies the strategy to the index set's indices beyond its kept count. */
    void retain(IndexSet indexSet);

    Class<? extends RetentionStrategyConfig> configurationClass();

    RetentionStrategyConfig defaultConfiguration();
}
