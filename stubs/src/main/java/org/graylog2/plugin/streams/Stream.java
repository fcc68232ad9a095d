// Stand-in for the host server's stream: only the members this project calls.
package org.graylog2.plugin.streams;

import java.util.Map;

public interface Stream extends org.graylog2.plugin.database.Persisted {
    enum MatchingType { AND, OR; public static final MatchingType DEFAULT = AND; }

    String getId();

    String getTitle();

    Map<String, Object> getFields();

    /** The index set the stream's messages are written to. */
    default org.graylog2.indexer.IndexSet getIndexSet() {
        throw new UnsupportedOperationException("getIndexSet");
    }
}
