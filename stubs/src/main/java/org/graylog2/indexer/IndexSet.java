// Stand-in for the host server's index set: only the members this project calls.
package org.graylog2.indexer;

import java.util.List;

import org.graylog2.indexer.indexset.IndexSetConfig;

public interface IndexSet {
    IndexSetConfig getConfig();

    String getIndexPrefix();

    /** Where new messages of this set are written. */
    String getWriteIndexAlias();

    /** The set's indices, oldest first. */
    String[] getManagedIndices();

    /** The most recent of the set's indices. */
    default String getNewestIndex() {
        final String[] managed = getManagedIndices();
        if (managed.length == 0) {
            throw new IllegalStateException("No index in set " + getIndexPrefix());
        }
        return managed[managed.length - 1];
    }

    /** Creates the first index when there is none. */
    default void setUp() {
        throw new UnsupportedOperationException("setUp");
    }

    /** Starts a new write index. */
    default void cycle() {
        throw new UnsupportedOperationException("cycle");
    }
}
