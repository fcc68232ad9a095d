/*
 * Keeps a report schedule's settings as an immutable value that Jackson builds through the
 * Builder. create() starts a builder with overrideWidgetsTimerange preset to false, the annotated
 * setters fill in whichever JSON properties are present, and build() produces the value. The
 * builder ignores unknown JSON properties. The two Optional accessors are fed by nullable setters,
 * so a timezone or timerange that is absent or null reads as Optional.empty().
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Optional;

import javax.annotation.Nullable;

import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

/**
 * The time of day ("HH:mm"), day of week and day of month of a schedule, and whether it overrides
 * the widgets' time ranges (with a given range or one period back).
 */
@AutoValue
@JsonDeserialize(builder = ReportFrequencyConfiguration.Builder.class)
public abstract class ReportFrequencyConfiguration {
    @JsonProperty(value = "time")
    @Nullable
    public abstract String time();

    @JsonProperty(value = "day_of_week")
    @Nullable
    public abstract String dayOfWeek();

    @JsonProperty(value = "day_of_month")
    @Nullable
    public abstract String dayOfMonth();

    @JsonProperty(value = "timezone")
    public abstract Optional<String> timezone();

    /**
     * Reads false unless the JSON sets it, because create() presets it. Without that preset,
     * build() would fail on a body that leaves the property out, since an AutoValue builder
     * requires every primitive property to be set.
     */
    @JsonProperty(value = "override_widgets_timerange")
    public abstract boolean overrideWidgetsTimerange();

    @JsonProperty(value = "timerange")
    public abstract Optional<TimeRange> timerange();

    /**
     * Goes through Builder.create() so that values built in code get the same false default for
     * overrideWidgetsTimerange as deserialized ones.
     */
    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_ReportFrequencyConfiguration.Builder()
                    .overrideWidgetsTimerange(false);
        }

        @JsonProperty("time")
        public abstract Builder time(@Nullable String time);

        @JsonProperty("day_of_week")
        public abstract Builder dayOfWeek(@Nullable String dayOfWeek);

        @JsonProperty("day_of_month")
        public abstract Builder dayOfMonth(@Nullable String dayOfMonth);

        /**
         * Takes a nullable String although the accessor returns Optional<String>. Passing null
         * leaves timezone() as Optional.empty() and does not fail.
         */
        @JsonProperty("timezone")
        public abstract Builder timezone(@Nullable String timezone);

        @JsonProperty("override_widgets_timerange")
        public abstract Builder overrideWidgetsTimerange(boolean overrideWidgetsTimerange);

        @JsonProperty("timerange")
        public abstract Builder timerange(@Nullable TimeRange timerange);

        public abstract ReportFrequencyConfiguration build();
    }
}
