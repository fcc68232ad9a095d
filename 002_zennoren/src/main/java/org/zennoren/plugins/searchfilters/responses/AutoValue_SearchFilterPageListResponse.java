/*
 * The class that SearchFilterPageListResponse.create instantiates. It hands its six arguments to
 * the superclass constructor unchanged and in the same order, adding no state or checks.
 */
package org.zennoren.plugins.searchfilters.responses;

import java.util.Collection;

import javax.annotation.Nullable;

import org.graylog2.database.PaginatedList;
import org.zennoren.plugins.searchfilters.model.SearchFilter;

/**
 * The final value class over $AutoValue_SearchFilterPageListResponse, which holds the fields.
 */
final class AutoValue_SearchFilterPageListResponse extends $AutoValue_SearchFilterPageListResponse {
  AutoValue_SearchFilterPageListResponse(
      @Nullable String query,
      PaginatedList.PaginationInfo paginationInfo,
      long total,
      @Nullable String sort,
      @Nullable String order,
      Collection<SearchFilter> filters) {
    super(query, paginationInfo, total, sort, order, filters);
  }
}
