package org.zennoren.plugins.archive.indexer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.graylog2.indexer.BatchSizeTooLargeException;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.indices.Indices;

/**
 * Reads and counts the documents of indices, optionally limited to the given streams.
 */
public class IndexTools {
    private final Indices indices;

    @Inject
    public IndexTools(Indices indices) {
        this.indices = indices;
    }

    @FunctionalInterface
    public interface ScrollCallback {
        /** Returns false to stop reading. */
        boolean accept(Collection<IndexDocument> documents) throws IOException;
    }

    /**
     * Hands each index's documents to the callback in batches, until it returns false. A callback
     * failure ends reading with an UncheckedIOException.
     */
    public void scrollIndices(Set<String> indexNames, Optional<Set<String>> includedStreams, int batchSize,
                              ScrollCallback callback) throws BatchSizeTooLargeException {
        for (String indexName : indexNames) {
            final boolean[] goOn = {true};
            indices.scroll(indexName, includedStreams, batchSize, batch -> {
                final List<IndexDocument> documents = new ArrayList<>(batch.size());
                batch.forEach((id, source) -> documents.add(new IndexDocument(indexName, id, source)));
                try {
                    goOn[0] = callback.accept(documents);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return goOn[0];
            });
            if (!goOn[0]) {
                return;
            }
        }
    }

    public long countDocuments(Set<String> indexNames, Optional<Set<String>> includedStreams) {
        return indexNames.stream().mapToLong(index -> indices.count(index, includedStreams)).sum();
    }

    /** The name of the index an archived index is restored into, e.g. "restored-archive-graylog_3". */
    public String restoredIndexName(String indexName, IndexSet indexSet) {
        return indexSet.getIndexPrefix() + "-" + indexName;
    }
}
