// Stand-in for the host server's message search settings: only the members this project calls.
package org.graylog2.indexer.searches;

import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

import javax.annotation.Nullable;

public record SearchesConfig(String query, @Nullable TimeRange range, @Nullable String filter, int limit, int offset) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String query = "*";
        private TimeRange range;
        private String filter;
        private int limit = 150;
        private int offset = 0;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public Builder range(TimeRange range) {
            this.range = range;
            return this;
        }

        public Builder filter(String filter) {
            this.filter = filter;
            return this;
        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder offset(int offset) {
            this.offset = offset;
            return this;
        }

        public SearchesConfig build() {
            return new SearchesConfig(query, range, filter, limit, offset);
        }
    }
}
