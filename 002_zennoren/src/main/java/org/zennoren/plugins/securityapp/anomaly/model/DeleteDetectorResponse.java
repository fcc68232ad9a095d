/*
 * Models the reply to deleting a detector, which Jackson reads through the Builder rather than
 * through a constructor. Jackson calls the @JsonCreator builder() method to get a fresh Builder
 * and passes each matching JSON key to its setter. Keys with no setter, such as "_type", are
 * skipped because of ignoreUnknown, and Jackson then calls build. isDeleted and isNotFound read
 * the stored result string to classify the outcome.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * <p>Example:</p>
 * <pre>{@code
 * {
 *   "_index": ".opendistro-anomaly-detectors",
 *   "_type": "_doc",
 *   "_id": "X330ynQB3Ubi3bo45Rsb",
 *   "_version": 7,
 *   "result": "deleted",
 *   "forced_refresh": true,
 *   "_shards": {
 *     "total": 2,
 *     "successful": 1,
 *     "skipped": 0,
 *     "failed": 0
 *   },
 *   "_seq_no": 5,
 *   "_primary_term": 1
 * }
 * }</pre>
 */
@AutoValue
@JsonDeserialize(builder = DeleteDetectorResponse.Builder.class)
public abstract class DeleteDetectorResponse {
    @JsonProperty("_id")
    public abstract String id();

    @JsonProperty("_index")
    public abstract String index();

    @JsonProperty("_version")
    public abstract Integer version();

    @JsonProperty("result")
    public abstract String result();

    @JsonProperty("forced_refresh")
    public abstract Boolean forcedRefresh();

    @JsonProperty("_shards")
    public abstract Shards shards();

    @JsonProperty("_seq_no")
    public abstract Integer sequenceNumber();

    @JsonProperty("_primary_term")
    public abstract Integer primaryTerm();

    public boolean isDeleted() {
        // The constant comes first, so a null result yields false instead of throwing; any result
        // other than "deleted", such as "not_found", also yields false.
        return "deleted".equals(result());
    }

    public boolean isNotFound() {
        // Both checks are false at once when result is null or holds some other string, so
        // !isDeleted() does not imply not found.
        return "not_found".equals(result());
    }

    public static Builder builder() {
        // Delegates to the same factory Jackson uses, so hand-built and deserialized instances
        // start from the same kind of builder.
        return Builder.builder();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        @JsonProperty("_id")
        public abstract Builder id(String id);

        @JsonProperty("_index")
        public abstract Builder index(String index);

        @JsonProperty("_version")
        public abstract Builder version(Integer version);

        @JsonProperty("result")
        public abstract Builder result(String result);

        @JsonProperty("forced_refresh")
        public abstract Builder forcedRefresh(Boolean forcedRefresh);

        @JsonProperty("_shards")
        public abstract Builder shards(Shards shards);

        @JsonProperty("_seq_no")
        public abstract Builder sequenceNumber(Integer sequenceNumber);

        @JsonProperty("_primary_term")
        public abstract Builder primaryTerm(Integer primaryTerm);

        public abstract DeleteDetectorResponse build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_DeleteDetectorResponse.Builder();
        }
    }
}
