// Stand-in for the host views' search query: only the members this project calls.
package org.zennoren.plugins.views.search;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

import org.zennoren.plugins.views.search.searchfilters.model.UsedSearchFilter;

@JsonIgnoreProperties(ignoreUnknown = true)
public record Query(@JsonProperty("id") String id,
                    @JsonProperty("query_string") @Nullable String queryString,
                    @JsonProperty("filters") List<UsedSearchFilter> filters) {
    @JsonCreator
    public Query {
        filters = filters == null ? List.of() : filters;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private Query query;

        private Builder(Query query) {
            this.query = query;
        }

        public Builder filters(List<UsedSearchFilter> filters) {
            query = new Query(query.id, query.queryString, filters);
            return this;
        }

        public Query build() {
            return query;
        }
    }
}
