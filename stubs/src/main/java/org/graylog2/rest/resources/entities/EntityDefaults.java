// Stand-in for the host server's default settings of an entity list: only the members this project calls.
package org.graylog2.rest.resources.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

public record EntityDefaults(@JsonProperty("sort") Sorting sort) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Sorting sort;

        public Builder sort(Sorting sort) {
            this.sort = sort;
            return this;
        }

        public EntityDefaults build() {
            return new EntityDefaults(sort);
        }
    }
}
