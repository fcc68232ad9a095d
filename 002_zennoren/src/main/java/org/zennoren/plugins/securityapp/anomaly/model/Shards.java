/*
 * Immutable model of the _shards summary in a search response, with total, successful, skipped and
 * failed counts. Jackson builds it through the nested builder, which skips unknown fields, and
 * DetectorSearchResults exposes it through shards().
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Shards.Builder.class)
public abstract class Shards {
    @JsonProperty("total")
    public abstract Integer total();

    @JsonProperty("successful")
    public abstract Integer successfulCount();

    /**
     * skipped is the only optional count; total, successful and failed must all be present or
     * build() fails. The builder declares its setters in a different order from these accessors,
     * which has no effect because Jackson matches them by key.
     */
    @JsonProperty("skipped")
    @Nullable
    public abstract Integer skippedCount();

    @JsonProperty("failed")
    public abstract Integer failedCount();

    public static Builder builder() {
        return Shards.Builder.builder();
    }

    // Builder Section
    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty("total")
        public abstract Builder total(final Integer total);

        @JsonProperty("successful")
        public abstract Builder successfulCount(final Integer successfulCount);

        @JsonProperty("failed")
        public abstract Builder failedCount(final Integer failedCount);

        @JsonProperty("skipped")
        public abstract Builder skippedCount(final Integer skippedCount);

        public abstract Shards build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_Shards.Builder();
        }
    }
}
