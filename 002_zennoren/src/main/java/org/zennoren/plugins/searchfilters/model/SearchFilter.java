package org.zennoren.plugins.searchfilters.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;
import org.zennoren.plugins.views.search.searchfilters.model.ReferencedQueryStringSearchFilter;
import org.zennoren.plugins.views.search.searchfilters.model.UsedSearchFilter;

/**
 * A stored, reusable query-string filter (collection search_filters). Searches and widgets refer to
 * it by id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record SearchFilter(@Id @ObjectId @JsonProperty("id") @Nullable String id,
                           @JsonProperty("type") String type,
                           @JsonProperty("title") String title,
                           @JsonProperty("description") @Nullable String description,
                           @JsonProperty("queryString") String queryString) {
    public static final String QUERY_FILTER_TYPE = "queryFilter";

    @JsonCreator
    public SearchFilter {
        type = type == null ? QUERY_FILTER_TYPE : type;
    }

    /** A reference to this filter carrying its current fields, as a query or widget holds it. */
    public UsedSearchFilter toUsedSearchFilter(boolean negation, boolean disabled) {
        return new ReferencedQueryStringSearchFilter(id, title, description, queryString, negation, disabled);
    }
}
