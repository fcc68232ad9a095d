/*
 * Immutable value holding a search request's page number, page size and query text, created by
 * SearchQueryRequest.create. Each accessor carries the JSON property name Jackson uses when it
 * writes the object, and equals and hashCode both cover all three values.
 */
package org.zennoren.plugins.auditlog.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_SearchQueryRequest extends SearchQueryRequest {

  private final int page;

  private final int perPage;

  private final String query;

  AutoValue_SearchQueryRequest(
      int page,
      int perPage,
      String query) {
    this.page = page;
    this.perPage = perPage;
    // The query is the only reference field, so it is the only one checked; a missing query fails
    // here, at construction, rather than later in equals or hashCode.
    if (query == null) {
      throw new NullPointerException("Null query");
    }
    this.query = query;
  }

  @JsonProperty(value = "page")
  @Override
  public int page() {
    return page;
  }

  @JsonProperty(value = "per_page")
  @Override
  public int perPage() {
    return perPage;
  }

  @JsonProperty(value = "query")
  @Override
  public String query() {
    return query;
  }

  @Override
  public String toString() {
    return "SearchQueryRequest{"
        + "page=" + page + ", "
        + "perPage=" + perPage + ", "
        + "query=" + query
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The type test is against the abstract type, and values are read through its accessors, so
    // any SearchQueryRequest with equal page, page size and query matches.
    if (o instanceof SearchQueryRequest) {
      SearchQueryRequest that = (SearchQueryRequest) o;
      return this.page == that.page()
          && this.perPage == that.perPage()
          && this.query.equals(that.query());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in with multiply-then-xor using 1000003, so objects that are equal
    // under equals get the same hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.page;
    h$ *= 1000003;
    h$ ^= this.perPage;
    h$ *= 1000003;
    h$ ^= this.query.hashCode();
    return h$;
  }

}
