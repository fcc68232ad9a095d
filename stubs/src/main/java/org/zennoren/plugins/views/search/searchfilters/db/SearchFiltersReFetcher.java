// Stand-in for the host views' hook that replaces the filters stored in a search by their current versions.
package org.zennoren.plugins.views.search.searchfilters.db;

import java.util.List;

import org.zennoren.plugins.views.search.searchfilters.model.UsedSearchFilter;

public interface SearchFiltersReFetcher {
    List<UsedSearchFilter> reFetch(List<UsedSearchFilter> storedInSearch);

    boolean turnedOn();
}
