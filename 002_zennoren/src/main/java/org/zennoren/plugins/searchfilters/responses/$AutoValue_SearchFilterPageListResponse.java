/*
 * Holds one page of search filters for a list response, together with the request's query, sort
 * and order and the pagination details. The constructor requires paginationInfo and filters to be
 * non-null; query, sort and order may be null, and total is a primitive. Through the Jackson
 * annotations, paginationInfo is written under the key pagination and the other fields under their
 * own names. equals, hashCode and toString cover all six fields.
 */
package org.zennoren.plugins.searchfilters.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;

import javax.annotation.Nullable;

import org.zennoren.plugins.searchfilters.model.SearchFilter;
import org.graylog2.database.PaginatedList;

/**
 * Abstract, so instances come from a concrete subclass calling this package-private constructor.
 */
abstract class $AutoValue_SearchFilterPageListResponse extends SearchFilterPageListResponse {

  @Nullable
  private final String query;

  private final PaginatedList.PaginationInfo paginationInfo;

  private final long total;

  @Nullable
  private final String sort;

  @Nullable
  private final String order;

  private final Collection<SearchFilter> filters;

  $AutoValue_SearchFilterPageListResponse(
      @Nullable String query,
      PaginatedList.PaginationInfo paginationInfo,
      long total,
      @Nullable String sort,
      @Nullable String order,
      Collection<SearchFilter> filters) {
    this.query = query;
    if (paginationInfo == null) {
      throw new NullPointerException("Null paginationInfo");
    }
    this.paginationInfo = paginationInfo;
    this.total = total;
    this.sort = sort;
    this.order = order;
    if (filters == null) {
      throw new NullPointerException("Null filters");
    }
    this.filters = filters;
  }

  @JsonProperty
  @Nullable
  @Override
  public String query() {
    return query;
  }

  @JsonProperty(value = "pagination")
  @Override
  public PaginatedList.PaginationInfo paginationInfo() {
    return paginationInfo;
  }

  @JsonProperty
  @Override
  public long total() {
    return total;
  }

  @JsonProperty
  @Nullable
  @Override
  public String sort() {
    return sort;
  }

  @JsonProperty
  @Nullable
  @Override
  public String order() {
    return order;
  }

  @JsonProperty
  @Override
  public Collection<SearchFilter> filters() {
    return filters;
  }

  @Override
  public String toString() {
    return "SearchFilterPageListResponse{"
        + "query=" + query + ", "
        + "paginationInfo=" + paginationInfo + ", "
        + "total=" + total + ", "
        + "sort=" + sort + ", "
        + "order=" + order + ", "
        + "filters=" + filters
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SearchFilterPageListResponse) {
      SearchFilterPageListResponse that = (SearchFilterPageListResponse) o;
      // Compares against any SearchFilterPageListResponse through its accessors. filters uses the
      // collection's own equals, so two different Collection implementations holding the same
      // elements may not compare equal.
      return (this.query == null ? that.query() == null : this.query.equals(that.query()))
          && this.paginationInfo.equals(that.paginationInfo())
          && this.total == that.total()
          && (this.sort == null ? that.sort() == null : this.sort.equals(that.sort()))
          && (this.order == null ? that.order() == null : this.order.equals(that.order()))
          && this.filters.equals(that.filters());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (this.query == null) ? 0 : this.query.hashCode();
    h$ *= 1000003;
    h$ ^= this.paginationInfo.hashCode();
    h$ *= 1000003;
    // Folds the high 32 bits of total into the low ones before the cast, so total 5 gives 5 and
    // total 2^32 gives 1.
    h$ ^= (int) ((this.total >>> 32) ^ this.total);
    h$ *= 1000003;
    h$ ^= (this.sort == null) ? 0 : this.sort.hashCode();
    h$ *= 1000003;
    h$ ^= (this.order == null) ? 0 : this.order.hashCode();
    h$ *= 1000003;
    h$ ^= this.filters.hashCode();
    return h$;
  }

}
