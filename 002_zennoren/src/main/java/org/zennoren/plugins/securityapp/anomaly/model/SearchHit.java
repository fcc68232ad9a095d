/*
 * Immutable model of one entry in a search hits array: the document's _index, _id, version
 * metadata, _score, and its _source parsed as an AnomalyDetector. DetectorSearchResults.SearchHits
 * holds a list of these. Jackson creates each one through the nested builder and skips unknown
 * fields.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@AutoValue
@JsonDeserialize(builder = SearchHit.Builder.class)
public abstract class SearchHit {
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

    /**
     * Every property here is required, including _score as a boxed Double. A hit with a missing or
     * null score is rejected while building, which also fails the enclosing search result.
     */
    @JsonProperty("_score")
    public abstract Double score();

    /**
     * The document body is parsed using AnomalyDetector's own Jackson mapping.
     */
    @JsonProperty("_source")
    public abstract AnomalyDetector source();

    // Builder Section

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty("_index")
        public abstract Builder index(final String index);

        @JsonProperty("_id")
        public abstract Builder id(final String id);

        @JsonProperty("_version")
        public abstract Builder version(final Integer version);

        @JsonProperty("_seq_no")
        public abstract Builder sequenceNumber(final Integer sequenceNumber);

        @JsonProperty("_primary_term")
        public abstract Builder primaryTerm(final Integer primaryTerm);

        @JsonProperty("_score")
        public abstract Builder score(final Double score);

        @JsonProperty("_source")
        public abstract Builder source(final AnomalyDetector source);

        public abstract SearchHit build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_SearchHit.Builder();
        }
    }
}
