// Stand-in for the host server's message search result: only the members this project calls.
package org.graylog2.indexer.searches;

import org.graylog2.indexer.results.ResultMessage;

import java.util.List;

public record SearchResult(List<ResultMessage> results, long totalResults) {
    public List<ResultMessage> getResults() {
        return results;
    }

    public long getTotalResults() {
        return totalResults;
    }
}
