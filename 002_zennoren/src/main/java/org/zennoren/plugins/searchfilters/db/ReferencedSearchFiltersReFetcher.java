/*
 * Replaces search filters that a stored search only references by id with the current version from
 * the database, keeping the per-use flags of the stored entry.
 */
package org.zennoren.plugins.searchfilters.db;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.views.search.searchfilters.db.SearchFiltersReFetcher;
import org.zennoren.plugins.views.search.searchfilters.model.ReferencedSearchFilter;
import org.zennoren.plugins.views.search.searchfilters.model.UsedSearchFilter;

public class ReferencedSearchFiltersReFetcher implements SearchFiltersReFetcher {

    private final SearchFilterService searchFilterService;

    @Inject
    public ReferencedSearchFiltersReFetcher(SearchFilterService searchFilterService) {
        this.searchFilterService = searchFilterService;
    }

    @Override
    public List<UsedSearchFilter> reFetch(List<UsedSearchFilter> storedInSearch) {
         // With a null list, the input comes back as is; turnedOn always returns true here, so
         // that part never triggers.
         return !turnedOn() || storedInSearch == null ? storedInSearch :
                storedInSearch.stream().map(usedSearchFilter -> {
                    // Only referenced filters are looked up; other filters pass through untouched,
                    // and the output keeps the input order.
                    if (usedSearchFilter instanceof ReferencedSearchFilter referencedSearchFilter) {
                        // The negation and disabled flags come from the stored use, not the
                        // database. If no filter with that id exists, the original reference is
                        // kept.
                        return searchFilterService.get(referencedSearchFilter.id())
                                .map(dbFilter -> dbFilter.toUsedSearchFilter(usedSearchFilter.negation(), usedSearchFilter.disabled()))
                                .orElse(usedSearchFilter);
                    } else {
                        return usedSearchFilter;
                    }
                }).collect(Collectors.toList());
    }

    @Override
    public boolean turnedOn() {
        return true;
    }
}
