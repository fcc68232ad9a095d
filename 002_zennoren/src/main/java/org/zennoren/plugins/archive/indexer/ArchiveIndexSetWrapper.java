package org.zennoren.plugins.archive.indexer;

import java.util.List;

import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;

/**
 * The archive index set, writing into one given index (a restored archive) instead of the set's
 * own write index.
 */
public class ArchiveIndexSetWrapper implements IndexSet {
    private final IndexSet indexSet;
    private final String indexName;

    public ArchiveIndexSetWrapper(IndexSet indexSet, String indexName) {
        this.indexSet = indexSet;
        this.indexName = indexName;
    }

    @Override
    public IndexSetConfig getConfig() {
        return indexSet.getConfig();
    }

    @Override
    public String getIndexPrefix() {
        return indexSet.getIndexPrefix();
    }

    @Override
    public String getWriteIndexAlias() {
        return indexName;
    }

    @Override
    public String[] getManagedIndices() {
        return indexSet.getManagedIndices();
    }
}
