/*
 * Holds one feature of a detector as an immutable value of three strings, read from JSON through
 * its Builder. Jackson calls create(), applies featureName, fieldName and operation for the
 * matching JSON keys, then calls build(). Unlike DetectorDefinition.Builder, create() sets no
 * defaults.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * One feature of a detector: an aggregation (operation, e.g. "sum") over a document field.
 */
@AutoValue
@JsonDeserialize(builder = FeatureField.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class FeatureField {
    @JsonProperty("feature_name")
    public abstract String featureName();

    @JsonProperty("field_name")
    public abstract String fieldName();

    @JsonProperty("operation")
    public abstract String operation();

    /**
     * Same starting point as create(), for building a feature in code, e.g.
     * builder().featureName(..).fieldName(..).operation("sum").build().
     */
    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_FeatureField.Builder();
        }

        @JsonProperty("feature_name")
        public abstract Builder featureName(String featureName);

        @JsonProperty("field_name")
        public abstract Builder fieldName(String fieldName);

        @JsonProperty("operation")
        public abstract Builder operation(String operation);

        public abstract FeatureField build();
    }
}
