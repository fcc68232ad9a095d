// Stand-in for the host server's bulk indexing outcome: only the members this project calls.
package org.graylog2.indexer.messages;

import com.google.common.collect.ImmutableList;

import java.util.List;

public record IndexingResults(List<String> successes, ImmutableList<IndexingError> errors) {
    public static IndexingResults empty() {
        return new IndexingResults(List.of(), ImmutableList.of());
    }
}
