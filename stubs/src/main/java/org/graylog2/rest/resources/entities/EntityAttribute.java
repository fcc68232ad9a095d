// Stand-in for the host server's column description of an entity list: only the members this project calls.
package org.graylog2.rest.resources.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.search.SearchQueryField;

public record EntityAttribute(@JsonProperty("id") String id,
                              @JsonProperty("title") String title,
                              @JsonProperty("type") SearchQueryField.Type type,
                              @JsonProperty("sortable") boolean sortable,
                              @JsonProperty("filterable") boolean filterable,
                              @JsonProperty("searchable") boolean searchable,
                              @JsonProperty("hidden") boolean hidden) {
    public static Builder builder() {
        return new Builder();
    }

    /** Sortable unless said otherwise; string typed, not filterable, searchable or hidden by default. */
    public static class Builder {
        private String id;
        private String title;
        private SearchQueryField.Type type = SearchQueryField.Type.STRING;
        private boolean sortable = true;
        private boolean filterable;
        private boolean searchable;
        private boolean hidden;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder type(SearchQueryField.Type type) {
            this.type = type;
            return this;
        }

        public Builder sortable(boolean sortable) {
            this.sortable = sortable;
            return this;
        }

        public Builder filterable(boolean filterable) {
            this.filterable = filterable;
            return this;
        }

        public Builder searchable(boolean searchable) {
            this.searchable = searchable;
            return this;
        }

        public Builder hidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public EntityAttribute build() {
            return new EntityAttribute(id, title, type, sortable, filterable, searchable, hidden);
        }
    }
}
