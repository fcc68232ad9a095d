// Stand-in for the host server's index set: its indices are those the Indices stand-in holds under
// the set's prefix; new messages go to the newest one.
package org.graylog2.indexer;

import java.util.List;

import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indices.Indices;

public class MongoIndexSet implements IndexSet {
    private final IndexSetConfig config;
    private final Indices indices;

    public MongoIndexSet(IndexSetConfig config, Indices indices) {
        this.config = config;
        this.indices = indices;
    }

    @Override
    public IndexSetConfig getConfig() {
        return config;
    }

    @Override
    public String getIndexPrefix() {
        return config.indexPrefix();
    }

    @Override
    public String getWriteIndexAlias() {
        final String[] managed = getManagedIndices();
        return managed.length == 0 ? config.indexPrefix() + "_deflector" : managed[managed.length - 1];
    }

    @Override
    public String[] getManagedIndices() {
        return indices.getIndices(config.indexPrefix()).toArray(new String[0]);
    }

    @Override
    public void setUp() {
        if (getManagedIndices().length == 0) {
            cycle();
        }
    }

    @Override
    public void cycle() {
        indices.create(config.indexPrefix() + "_" + getManagedIndices().length, this);
    }

    /** Index sets of stored index set configs. */
    public static class Factory {
        private final Indices indices;

        @javax.inject.Inject
        public Factory(Indices indices) {
            this.indices = indices;
        }

        public MongoIndexSet create(IndexSetConfig config) {
            return new MongoIndexSet(config, indices);
        }
    }
}
