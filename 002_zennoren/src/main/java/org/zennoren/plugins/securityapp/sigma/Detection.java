/*
 * Models a Sigma rule's detection block as an immutable value with a list of condition strings, an
 * optional timeframe and a map of named searches. Jackson builds instances through the Builder:
 * @JsonDeserialize points at it, the @JsonCreator method supplies a fresh one, the @JsonProperty
 * setters take each key, and build finishes the value.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Represents the root entry in a Sigma rule's detection block:
 *
 * <pre><code>
 * detection:
 *   # [...]
 * </code></pre>
 */
@JsonDeserialize(builder = Detection.Builder.class)
@AutoValue
public abstract class Detection {
    /**
     * These constants are shared by the accessors and the builder setters, so the JSON key for
     * each property is defined in one place.
     */
    public static final String FIELD_CONDITION = "condition";
    public static final String FIELD_TIMEFRAME = "timeframe";
    public static final String SEARCHES = "searches";

    @JsonProperty(FIELD_CONDITION)
    public abstract List<String> condition();

    /**
     * Nullable, so a detection block without a timeframe key still deserializes.
     */
    @Nullable
    @JsonProperty(FIELD_TIMEFRAME)
    public abstract String timeframe();

    @JsonProperty(SEARCHES)
    public abstract Map<String, DetectionSearch> searches();

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * Returns a builder preloaded with this instance's values, for making a copy with a few
     * properties changed.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty(FIELD_CONDITION)
        public abstract Builder condition(List<String> condition);

        @JsonProperty(FIELD_TIMEFRAME)
        public abstract Builder timeframe(String timeframe);

        @JsonProperty(SEARCHES)
        public abstract Builder searches(Map<String, DetectionSearch> detectionSearches);

        public abstract Detection build();

        @JsonCreator
        public static Builder create() {
            return new AutoValue_Detection.Builder();
        }
    }
}
