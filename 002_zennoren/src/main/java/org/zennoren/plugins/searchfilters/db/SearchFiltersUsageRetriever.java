/*
 * Declares the usage lookups for a search filter: a summary, and paged details for dashboard
 * widgets or for views. SearchFilterService hands these calls over unchanged, except that it maps
 * the sort name "id" to "_id" first.
 */
package org.zennoren.plugins.searchfilters.db;

import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageSummary;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;
import org.zennoren.plugins.searchfilters.model.usage.ViewUsingSearchFilter;
import org.zennoren.plugins.searchfilters.model.usage.WidgetUsingSearchFilter;
import org.graylog2.rest.models.tools.responses.PageListResponse;

public interface SearchFiltersUsageRetriever {
    SearchFilterUsageSummary retrieveUsageSummary(String searchFilterId);
    PageListResponse<WidgetUsingSearchFilter> retrieveUsageDetailsInDashboardWidgetsPaginated(String searchFilterId, int page, int perPage, String query, String sortField, String order);
    /**
     * The type argument lets the implementation narrow results to one view type;
     * SearchFilterService always passes SEARCH.
     */
    PageListResponse<ViewUsingSearchFilter> retrieveUsageDetailsInViewsPaginated(String searchFilterId, int page, int perPage, String query, SearchFilterUsageType type, String sortField, String order);
}
