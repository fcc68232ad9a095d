/*
 * Value holding the number of entries of one data adapter, written as entries_count and built
 * through its Builder.
 */
package org.zennoren.plugins.lookup.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

/**
 * Figures about one MongoDB data adapter.
 */
@AutoValue
public abstract class MongoDBDataAdapterStats {
    @JsonProperty("entries_count")
    public abstract long entriesCount();

    public static Builder builder() {
        return new AutoValue_MongoDBDataAdapterStats.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * A primitive long, so AutoValue's build() fails when it was never set.
         */
        public abstract Builder entriesCount(long entriesCount);

        public abstract MongoDBDataAdapterStats build();
    }
}
