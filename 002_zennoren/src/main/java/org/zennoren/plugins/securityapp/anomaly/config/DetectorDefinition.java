/*
 * Describes a detector as an immutable value that Jackson reads from JSON through its Builder.
 * Jackson calls Builder.builder() to get a builder with defaults, applies one setter for each JSON
 * key named in the @JsonProperty annotations, and then calls build(). The same annotations on the
 * accessors name the keys when a definition is written back out. Keys the class does not know are
 * skipped, not treated as errors, on both the value class and the builder.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The user-editable part of a detector configuration, as the REST API takes and returns it.
 */
@AutoValue
@JsonDeserialize(builder = DetectorDefinition.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class DetectorDefinition {
    @JsonProperty("name")
    public abstract String name();

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("description")
    public abstract String description();

    @JsonProperty("time_field")
    public abstract String timeField();

    @JsonProperty("indices")
    public abstract List<String> indices();

    @JsonProperty("feature_fields")
    public abstract List<FeatureField> featureFields();

    /**
     * category_field is held as a list of strings even though its key is singular, like indices
     * above it.
     */
    @JsonProperty("category_field")
    public abstract List<String> categoryField();

    @JsonProperty("detector_interval_minutes")
    public abstract int detectorIntervalMinutes();

    @JsonProperty("window_delay_minutes")
    public abstract int windowDelayMinutes();

    @JsonProperty("shingle_size")
    public abstract int shingleSize();

    @JsonProperty("event_definition_id")
    @Nullable
    public abstract String eventDefinitionId();

    @JsonProperty("event_definition_enabled")
    public abstract boolean eventDefinitionEnabled();

    /**
     * Delegates to Builder.builder(), so a definition built in code starts from the same defaults
     * as one read from JSON.
     */
    public static Builder builder() {
        return Builder.builder();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        /** A definition without event_definition_enabled reads as false, and without category_field as none. */
        @JsonCreator
        public static Builder builder() {
            // Setters called later replace these defaults. A JSON body carrying "category_field":
            // ["host"] ends with that list, and one without the key keeps the empty List.of().
            return new AutoValue_DetectorDefinition.Builder().eventDefinitionEnabled(false).categoryField(List.of());
        }

        @JsonProperty("name")
        public abstract Builder name(String name);

        @JsonProperty("title")
        public abstract Builder title(String title);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("time_field")
        public abstract Builder timeField(String timeField);

        @JsonProperty("indices")
        public abstract Builder indices(List<String> indices);

        @JsonProperty("feature_fields")
        public abstract Builder featureFields(List<FeatureField> featureFields);

        @JsonProperty("category_field")
        public abstract Builder categoryField(List<String> categoryField);

        @JsonProperty("detector_interval_minutes")
        public abstract Builder detectorIntervalMinutes(int detectorIntervalMinutes);

        @JsonProperty("window_delay_minutes")
        public abstract Builder windowDelayMinutes(int windowDelayMinutes);

        @JsonProperty("shingle_size")
        public abstract Builder shingleSize(int shingleSize);

        @JsonProperty("event_definition_id")
        public abstract Builder eventDefinitionId(String eventDefinitionId);

        @JsonProperty("event_definition_enabled")
        public abstract Builder eventDefinitionEnabled(boolean eventDefinitionEnabled);

        public abstract DetectorDefinition build();
    }
}
