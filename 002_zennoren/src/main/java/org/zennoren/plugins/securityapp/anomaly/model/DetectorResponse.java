/*
 * Immutable model of a single detector document response: the _id, _version, _seq_no and optional
 * _primary_term metadata plus the anomaly_detector body, mapped into an AnomalyDetector. Jackson
 * builds it through the nested builder, whose @JsonCreator builder() supplies the instance and
 * whose build() checks the required properties. Unknown fields are ignored.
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
@JsonDeserialize(builder = DetectorResponse.Builder.class)
public abstract class DetectorResponse {
    @JsonProperty("_id")
    public abstract String id();

    @JsonProperty("_version")
    public abstract Integer version();

    /**
     * The only optional property. A response lacking any of the other fields, including
     * anomaly_detector, makes build() throw instead of yielding a partial object.
     */
    @JsonProperty("_primary_term")
    @Nullable
    public abstract Integer primaryTerm();

    @JsonProperty("_seq_no")
    public abstract Integer sequenceNumber();

    @JsonProperty("anomaly_detector")
    public abstract AnomalyDetector anomalyDetector();

    public static Builder builder() {
        return DetectorResponse.Builder.builder();
    }

    // Builder Section

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty("_id")
        public abstract Builder id(String id);

        @JsonProperty("_version")
        public abstract Builder version(Integer version);

        @JsonProperty("_primary_term")
        public abstract Builder primaryTerm(Integer primaryTerm);

        @JsonProperty("_seq_no")
        public abstract Builder sequenceNumber(Integer sequenceNumber);

        @JsonProperty("anomaly_detector")
        public abstract Builder anomalyDetector(AnomalyDetector anomalyDetector);

        public abstract DetectorResponse build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_DetectorResponse.Builder();
        }
    }
}
