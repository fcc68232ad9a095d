/*
 * Immutable reading of one feature value from JSON: feature_id, feature_name and a numeric data
 * value. Jackson builds it through the nested builder and skips unknown fields.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@AutoValue
@JsonDeserialize(builder = FeatureData.Builder.class)
public abstract class FeatureData {
    @JsonProperty("feature_id")
    public abstract String featureId();

    @JsonProperty("feature_name")
    public abstract String featureName();

    /**
     * A primitive double, so it is never null, yet build() still fails if the data field never
     * appeared, because AutoValue tracks whether it was set.
     */
    @JsonProperty("data")
    public abstract double data();

    // Builder Section

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty("feature_id")
        public abstract Builder featureId(final String featureId);

        @JsonProperty("feature_name")
        public abstract Builder featureName(final String featureName);

        @JsonProperty("data")
        public abstract Builder data(final double data);

        public abstract FeatureData build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_FeatureData.Builder();
        }
    }
}
