/*
 * Jackson-facing contract for a paged search request, mapping the JSON keys page, per_page and
 * query to accessors. Reading JSON goes through the static factory, which returns the concrete
 * value class.
 */
package org.zennoren.plugins.auditlog.rest.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect
public abstract class SearchQueryRequest {
    @JsonProperty("page")
    public abstract int page();

    @JsonProperty("per_page")
    public abstract int perPage();

    @JsonProperty("query")
    public abstract String query();

    /**
     * Jackson calls this with the three JSON fields. A missing numeric field binds as 0, and a
     * missing or null query reaches the constructor's null check and fails there.
     */
    @JsonCreator
    public static SearchQueryRequest create(@JsonProperty("page") int page,
                                            @JsonProperty("per_page") int perPage,
                                            @JsonProperty("query") String query) {
        return new AutoValue_SearchQueryRequest(page, perPage, query);
    }
}
