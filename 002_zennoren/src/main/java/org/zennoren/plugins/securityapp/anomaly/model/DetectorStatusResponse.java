/*
 * Immutable model for a detector status reply that can carry either outcome: document metadata
 * (_id, _version, _seq_no, _primary_term) on success, or an error object with a status code on
 * failure. Every property is @Nullable with NON_NULL inclusion, so Jackson can build it from
 * either shape and writes back only the fields that were present. The type itself does not record
 * which outcome it holds; that shows only in which properties are null.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = DetectorStatusResponse.Builder.class)
public abstract class DetectorStatusResponse {
    @JsonProperty("_id")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract String id();

    @JsonProperty("_version")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer version();

    @JsonProperty("_seq_no")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer sequenceNumber();

    @JsonProperty("_primary_term")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer primaryTerm();

    /**
     * Parsed into the nested Error type of ApiError, so the layout of the error object is defined
     * there rather than here.
     */
    @JsonProperty("error")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract ApiError.Error error();

    /**
     * Bound to the JSON key status but exposed as errorStatus. It is separate from error, so
     * either one can be null while the other is set.
     */
    @JsonProperty("status")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer errorStatus();

    public static Builder builder() {
        return DetectorStatusResponse.Builder.builder();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty("_id")
        public abstract Builder id(final String id);

        @JsonProperty("_version")
        public abstract Builder version(final Integer version);

        @JsonProperty("_seq_no")
        public abstract Builder sequenceNumber(final Integer sequenceNumber);

        @JsonProperty("_primary_term")
        public abstract Builder primaryTerm(final Integer primaryTerm);

        @JsonProperty("error")
        public abstract Builder error(final ApiError.Error error);

        @JsonProperty("status")
        public abstract Builder errorStatus(final Integer errorStatus);

        public abstract DetectorStatusResponse build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_DetectorStatusResponse.Builder();
        }
    }
}
