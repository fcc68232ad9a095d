// Stand-in for the host views' reference to a stored search filter: only the members this project calls.
package org.zennoren.plugins.views.search.searchfilters.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public interface ReferencedSearchFilter extends UsedSearchFilter {
    @JsonProperty("id")
    String id();
}
