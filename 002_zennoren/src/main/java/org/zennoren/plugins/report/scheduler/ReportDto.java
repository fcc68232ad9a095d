/*
 * Defines the report trigger settings as an abstract value type that Jackson reads through its
 * Builder. Jackson calls Builder.create(), then the setter for each JSON key it finds, then
 * build(). create() presets the override flag to false, so JSON that leaves it out still builds.
 * JSON without an id fails in build().
 */
package org.zennoren.plugins.report.scheduler;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.report.rest.requests.FrequencyTypes;
import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

/**
 * POJO class that defines a trigger for {@link ReportExecutionJob}
 *
 */
@JsonDeserialize(builder = ReportDto.Builder.class)
public abstract class ReportDto {
    /**
     * These keys name the properties both when writing through the getters and when reading
     * through the Builder setters, so one edit changes both directions.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_TIMERANGE_OVERRIDE_ENABLED = "timerange_override_enabled";
    public static final String FIELD_TIMERANGE_OVERRIDE = "timerange_override";
    public static final String FIELD_FREQUENCY = "frequency";

    @JsonProperty(FIELD_ID)
    public abstract String id();

    @JsonProperty(FIELD_TIMERANGE_OVERRIDE_ENABLED)
    public abstract boolean timerangeOverrideEnabled();

    @JsonProperty(FIELD_TIMERANGE_OVERRIDE)
    public abstract Optional<TimeRange> timerangeOverride();

    @JsonProperty(FIELD_FREQUENCY)
    public abstract Optional<FrequencyTypes> frequency();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            // Presetting false satisfies the Builder's required-flag check, so callers and Jackson
            // only have to supply an id.
            return new AutoValue_ReportDto.Builder()
                    .timerangeOverrideEnabled(false);
        }

        @JsonProperty(FIELD_ID)
        public abstract Builder id(String id);

        /**
         * A null or absent value leaves the override as Optional.empty().
         */
        @JsonProperty(FIELD_TIMERANGE_OVERRIDE)
        public abstract Builder timerangeOverride(@Nullable TimeRange timerangeOverride);

        @JsonProperty(FIELD_FREQUENCY)
        public abstract Builder frequency(@Nullable FrequencyTypes frequency);

        /**
         * The effective default is the false set in create(), and an explicit value in the JSON
         * replaces it.
         */
        @JsonProperty(value = FIELD_TIMERANGE_OVERRIDE_ENABLED, defaultValue = "false")
        public abstract Builder timerangeOverrideEnabled(boolean timerangeOverride);

        /**
         * Throws IllegalStateException when no id was set.
         */
        public abstract ReportDto build();

    }
}
