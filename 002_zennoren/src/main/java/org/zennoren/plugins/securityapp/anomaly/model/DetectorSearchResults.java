/*
 * Immutable model of a search response over detectors, reading took, timed_out, _shards and hits
 * into typed properties. The hits object becomes SearchHits, which holds a Total and the list of
 * individual SearchHit entries, and the per-shard counts go to Shards. Jackson creates each level
 * through its own @JsonCreator builder() and finishes it with build(), and each builder skips
 * unknown fields.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = DetectorSearchResults.Builder.class)
public abstract class DetectorSearchResults {
    @JsonProperty("took")
    @Nullable
    public abstract Integer latency();

    @JsonProperty("timed_out")
    @Nullable
    public abstract Boolean timedout();

    @JsonProperty("_shards")
    @Nullable
    public abstract Shards shards();

    @JsonProperty("hits")
    @Nullable
    public abstract SearchHits hits();

    public static Builder builder() {
        return DetectorSearchResults.Builder.builder();
    }

    // Builder Section
    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty("took")
        public abstract Builder latency(final Integer latency);

        @JsonProperty("timed_out")
        public abstract Builder timedout(final Boolean timedout);

        @JsonProperty("_shards")
        public abstract Builder shards(final Shards shards);

        @JsonProperty("hits")
        public abstract Builder hits(final SearchHits hits);

        public abstract DetectorSearchResults build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_DetectorSearchResults.Builder();
        }
    }

    // SearchHits Section

    @AutoValue
    @JsonDeserialize(builder = SearchHits.Builder.class)
    public static abstract class SearchHits {
        /**
         * Once a hits object is present, total and the hits list are required, while max_score may
         * be null.
         */
        @JsonProperty("total")
        public abstract Total total();

        @JsonProperty("max_score")
        @Nullable
        public abstract Double maxScore();

        /**
         * An empty hits array yields an empty list, which build() accepts; only a missing or null
         * array is rejected.
         */
        @JsonProperty("hits")
        public abstract List<SearchHit> hits();

        // Builder Section

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static abstract class Builder {
            @JsonProperty("total")
            public abstract Builder total(final Total total);

            @JsonProperty("max_score")
            public abstract Builder maxScore(final Double maxScore);

            @JsonProperty("hits")
            public abstract Builder hits(final List<SearchHit> hits);

            public abstract SearchHits build();

            @JsonCreator
            public static Builder builder() {
                return new AutoValue_DetectorSearchResults_SearchHits.Builder();
            }
        }
    }

    // Total Section

    @AutoValue
    @JsonDeserialize(builder = Total.Builder.class)
    public static abstract class Total {
        /**
         * value counts the matches and relation qualifies that count as the response gives it, for
         * example eq for an exact count or gte for a lower bound. Both are required whenever total
         * is present.
         */
        @JsonProperty("value")
        public abstract Integer value();

        @JsonProperty("relation")
        public abstract String relation();

        // Builder Section

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static abstract class Builder {
            @JsonProperty("value")
            public abstract Builder value(final Integer value);

            @JsonProperty("relation")
            public abstract Builder relation(final String relation);

            public abstract Total build();

            @JsonCreator
            public static Builder builder() {
                return new AutoValue_DetectorSearchResults_Total.Builder();
            }
        }
    }
}
