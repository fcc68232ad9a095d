package org.zennoren.plugins.searchfilters.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;

import javax.annotation.Nullable;

import org.graylog2.database.PaginatedList;
import org.zennoren.plugins.searchfilters.model.SearchFilter;

/**
 * One page of search filters with the query, sort and order that selected it.
 */
public abstract class SearchFilterPageListResponse {
    @JsonProperty
    @Nullable
    public abstract String query();

    @JsonProperty("pagination")
    public abstract PaginatedList.PaginationInfo paginationInfo();

    @JsonProperty
    public abstract long total();

    @JsonProperty
    @Nullable
    public abstract String sort();

    @JsonProperty
    @Nullable
    public abstract String order();

    @JsonProperty
    public abstract Collection<SearchFilter> filters();

    /** The list's page; total counts every filter the list's filter lets pass, whatever the query. */
    public static SearchFilterPageListResponse create(@Nullable String query, PaginatedList<SearchFilter> list,
                                                      @Nullable String sort, @Nullable String order) {
        return new AutoValue_SearchFilterPageListResponse(query, list.pagination(),
                list.grandTotal().orElse((long) list.pagination().total()), sort, order, list.delegate());
    }
}
