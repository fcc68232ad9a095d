// Stand-in for the host views' query string kept as fragments, so errors can point at the original text.
package org.zennoren.plugins.views.search.engine;

import java.util.List;
import java.util.stream.Collectors;

public class PositionTrackingQuery {
    private final List<QueryFragment> fragments;

    public PositionTrackingQuery(List<QueryFragment> fragments) {
        this.fragments = List.copyOf(fragments);
    }

    public static PositionTrackingQuery of(String queryString) {
        return new PositionTrackingQuery(List.of(new QueryFragment(queryString, queryString, 1, 0, queryString.length())));
    }

    public List<QueryFragment> fragments() {
        return fragments;
    }

    public String getInterpretedQuery() {
        return fragments.stream().map(QueryFragment::interpretedContent).collect(Collectors.joining());
    }
}
