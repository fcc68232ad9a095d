// Stand-in for the host server's bulk indexing request: one document for one index set.
package org.graylog2.indexer.messages;

import org.graylog2.indexer.IndexSet;

public record IndexingRequest(IndexSet indexSet, Indexable message) {
    public static IndexingRequest create(IndexSet indexSet, Indexable message) {
        return new IndexingRequest(indexSet, message);
    }
}
