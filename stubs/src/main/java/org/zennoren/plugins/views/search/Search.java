// Stand-in for the host views' stored search (the "searches" collection): only the members this project calls.
package org.zennoren.plugins.views.search;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

@JsonIgnoreProperties(ignoreUnknown = true)
public record Search(@Id @ObjectId @JsonProperty("id") @Nullable String id,
                     @JsonProperty("queries") ImmutableSet<Query> queries,
                     @JsonProperty("owner") @Nullable String owner) {
    @JsonCreator
    public Search {
        queries = queries == null ? ImmutableSet.of() : queries;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private Search search;

        private Builder(Search search) {
            this.search = search;
        }

        public Builder queries(ImmutableSet<Query> queries) {
            search = new Search(search.id, queries, search.owner);
            return this;
        }

        public Search build() {
            return search;
        }
    }
}
