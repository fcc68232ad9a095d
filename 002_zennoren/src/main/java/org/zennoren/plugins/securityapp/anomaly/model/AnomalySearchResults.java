/*
 * Maps a search response over anomaly results into AutoValue objects that Jackson fills through
 * their Builders. The top level keeps took, timed_out, _shards and hits, all optional, so a
 * partial response still builds. Inside hits sit the total count, the best score and the
 * individual hits, each carrying its index metadata plus the stored AnomalySource under _source.
 * Required fields lower down are enforced by each nested build() call, so one malformed hit makes
 * the whole read fail.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

@AutoValue
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = AnomalySearchResults.Builder.class)
public abstract class AnomalySearchResults {
    /**
     * The response's took value is stored as latency unchanged; no unit conversion happens here.
     */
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
        return Builder.builder();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty("took")
        public abstract Builder latency(Integer latency);

        @JsonProperty("timed_out")
        public abstract Builder timedout(Boolean timedout);

        @JsonProperty("_shards")
        public abstract Builder shards(Shards shards);

        @JsonProperty("hits")
        public abstract Builder hits(SearchHits hits);

        public abstract AnomalySearchResults build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_AnomalySearchResults.Builder();
        }
    }

    @AutoValue
    @JsonDeserialize(builder = AnomalySearchResults.SearchHits.Builder.class)
    public static abstract class SearchHits {

        /**
         * Required, so a hits object without a total key fails in build() even though the outer
         * hits field is nullable.
         */
        @JsonProperty("total")
        public abstract Total total();

        /**
         * Nullable because the response may carry null here, for instance when hits are not
         * scored.
         */
        @JsonProperty("max_score")
        @Nullable
        public abstract Double maxScore();

        /**
         * Jackson fills this Set with a LinkedHashSet, so iteration follows the response's ranking
         * order. Two hits equal in every field would still merge into one.
         */
        @JsonProperty("hits")
        public abstract Set<SearchHit> hits();

        public static Builder builder() {
            return Builder.builder();
        }

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static abstract class Builder {
            @JsonProperty("total")
            public abstract Builder total(Total total);

            @JsonProperty("max_score")
            public abstract Builder maxScore(Double maxScore);

            /**
             * as = LinkedHashSet makes Jackson create an insertion-ordered set, which is what
             * keeps the ranking order described on the hits() getter.
             */
            @JsonProperty("hits")
            @JsonDeserialize(as = LinkedHashSet.class)
            public abstract Builder hits(Set<SearchHit> hits);

            public abstract SearchHits build();

            @JsonCreator
            public static Builder builder() {
                return new AutoValue_AnomalySearchResults_SearchHits.Builder();
            }
        }
    }

    /**
     * Total has no outer builder() shortcut like the other types; it is created only through
     * Builder.builder(), which Jackson calls.
     */
    @AutoValue
    @JsonDeserialize(builder = AnomalySearchResults.Total.Builder.class)
    public static abstract class Total {

        /**
         * The relation field says whether value is an exact count or a lower bound, so value 10000
         * with relation "gte" means at least 10000 matches, not exactly 10000.
         */
        @JsonProperty("value")
        public abstract Integer value();

        @JsonProperty("relation")
        public abstract String relation();

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static abstract class Builder {
            @JsonProperty("value")
            public abstract Builder value(Integer value);

            @JsonProperty("relation")
            public abstract Builder relation(String relation);

            public abstract Total build();

            @JsonCreator
            public static Builder builder() {
                return new AutoValue_AnomalySearchResults_Total.Builder();
            }
        }
    }

    /**
     * Every hit must carry _index, _id, _version, _seq_no, _primary_term and _source, or build()
     * throws; a search read into this model must therefore ask for versions and sequence numbers.
     * Only _score may be missing.
     */
    @AutoValue
    @JsonDeserialize(builder = AnomalySearchResults.SearchHit.Builder.class)
    public static abstract class SearchHit {

        @JsonProperty("_index")
        public abstract String index();

        @JsonProperty("_id")
        public abstract String id();

        @JsonProperty("_version")
        public abstract Integer version();

        @JsonProperty("_seq_no")
        public abstract Integer sequenceNumber();

        @JsonProperty("_primary_term")
        public abstract Integer primaryTerm();

        @Nullable
        @JsonProperty("_score")
        public abstract Double score();

        @JsonProperty("_source")
        public abstract AnomalySource source();

        public static Builder builder() {
            return Builder.builder();
        }

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static abstract class Builder {
            @JsonProperty("_index")
            public abstract Builder index(String index);

            @JsonProperty("_id")
            public abstract Builder id(String id);

            @JsonProperty("_version")
            public abstract Builder version(Integer version);

            @JsonProperty("_seq_no")
            public abstract Builder sequenceNumber(Integer sequenceNumber);

            @JsonProperty("_primary_term")
            public abstract Builder primaryTerm(Integer primaryterm);

            @Nullable
            @JsonProperty("_score")
            public abstract Builder score(Double score);

            @JsonProperty("_source")
            public abstract Builder source(AnomalySource source);

            public abstract SearchHit build();

            @JsonCreator
            public static Builder builder() {
                return new AutoValue_AnomalySearchResults_SearchHit.Builder();
            }
        }
    }
}
