/*
 * Immutable AutoValue model for a JSON object shaped as {"period": {"interval": n, "unit": s}}.
 * Jackson reads it through the nested builders. For each object it calls the @JsonCreator static
 * builder(), fills the result through the @JsonProperty setters and finishes with build(). The of
 * factory gives code the same two-level structure without touching either builder.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@AutoValue
@JsonDeserialize(builder = DetectorPeriod.Builder.class)
public abstract class DetectorPeriod {
    @JsonProperty("period")
    public abstract Value period();

    public static Builder builder() {
        return DetectorPeriod.Builder.builder();
    }

    public static DetectorPeriod of(final int interval, final String intervalUnit) {
        return DetectorPeriod.builder()
                .period(Value.builder()
                        .interval(interval)
                        .unit(intervalUnit)
                        .build())
                .build();
    }

    // Builder Section

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty("period")
        public abstract Builder period(final Value period);

        public abstract DetectorPeriod build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_DetectorPeriod.Builder();
        }
    }

    // Value Section

    @AutoValue
    @JsonDeserialize(builder = Value.Builder.class)
    public abstract static class Value {
        /**
         * A primitive int, so it is never null, but build() still rejects a builder on which
         * interval was never set.
         */
        @JsonProperty("interval")
        public abstract int interval();

        @JsonProperty("unit")
        public abstract String unit();

        public static Builder builder() {
            return Builder.builder();
        }

        // Value Builder Section

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static abstract class Builder {
            @JsonProperty("interval")
            public abstract Builder interval(final int interval);

            @JsonProperty("unit")
            public abstract Builder unit(final String unit);

            public abstract Value build();

            @JsonCreator
            public static Builder builder() {
                return new AutoValue_DetectorPeriod_Value.Builder();
            }
        }
    }
}
