// Stand-in for the host server's paginated entity-list response (with the list's column attributes and defaults).
package org.graylog2.rest.models.tools.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import org.graylog2.database.PaginatedList;
import org.graylog2.rest.resources.entities.EntityAttribute;
import org.graylog2.rest.resources.entities.EntityDefaults;

public record PageListResponse<T>(@JsonProperty("query") @Nullable String query,
                                  @JsonProperty("pagination") PaginatedList.PaginationInfo paginationInfo,
                                  @JsonProperty("total") long total,
                                  @JsonProperty("sort") @Nullable String sort,
                                  @JsonProperty("order") @Nullable String order,
                                  @JsonProperty("elements") Collection<T> elements,
                                  @JsonProperty("attributes") List<EntityAttribute> attributes,
                                  @JsonProperty("defaults") EntityDefaults defaults) {
    public static <T> PageListResponse<T> create(@Nullable String query, PaginatedList.PaginationInfo paginationInfo, long total,
                                                 @Nullable String sort, @Nullable String order, Collection<T> elements,
                                                 List<EntityAttribute> attributes, EntityDefaults defaults) {
        return new PageListResponse<>(query, paginationInfo, total, sort, order, elements, attributes, defaults);
    }

    /** The page's elements with its pagination; total is the list's total. */
    public static <T> PageListResponse<T> create(@Nullable String query, PaginatedList<T> paginatedList, @Nullable String sort,
                                                 @Nullable String order, List<EntityAttribute> attributes, EntityDefaults defaults) {
        return create(query, paginatedList.pagination(), paginatedList.pagination().total(), sort, order,
                paginatedList.delegate(), attributes, defaults);
    }
}
