// Stand-in for the host views' search error value.
package org.zennoren.plugins.views.search.errors;

public interface SearchError {
    String description();
}
