// Stand-in for the host views' exception that carries a search error.
package org.zennoren.plugins.views.search.errors;

public class SearchException extends RuntimeException {
    private final SearchError error;

    public SearchException(SearchError error) {
        super(error.description());
        this.error = error;
    }

    public SearchError error() {
        return error;
    }
}
