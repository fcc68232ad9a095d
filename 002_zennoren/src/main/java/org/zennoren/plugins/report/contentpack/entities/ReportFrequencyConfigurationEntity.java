/*
 * Immutable timing settings for one report schedule: a required time plus optional day of week,
 * day of month, timezone, a time range and a flag for overriding the widgets' own time ranges. It
 * appears inside DeliveryConfigurationEntity and, in the older format, directly on
 * ReportDeliveryEntity.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.graylog2.contentpacks.model.entities.TimeRangeEntity;
import org.graylog2.contentpacks.model.entities.references.ValueReference;

@JsonAutoDetect
public abstract class ReportFrequencyConfigurationEntity {

    /**
     * The only field not marked Nullable, though create does not check it.
     */
    @JsonProperty("time")
    public abstract ValueReference time();

    /**
     * Both day fields are optional, so a schedule may set either one, both or neither.
     */
    @Nullable
    @JsonProperty("day_of_week")
    public abstract ValueReference dayOfWeek();
    @Nullable
    @JsonProperty("day_of_month")
    public abstract ValueReference dayOfMonth();
    @Nullable
    @JsonProperty("timezone")
    public abstract ValueReference timezone();
    /**
     * Uses the content-pack TimeRangeEntity type instead of a ValueReference.
     */
    @Nullable
    @JsonProperty("timerange")
    public abstract TimeRangeEntity timerange();
    @Nullable
    @JsonProperty("override_widgets_timerange")
    public abstract ValueReference overrideWidgetsTimerange();

    /**
     * All values pass through unchanged: no field is validated, no defaults are filled, and a
     * missing key simply leaves that field null.
     */
    @JsonCreator
    public static ReportFrequencyConfigurationEntity create(@JsonProperty("time") ValueReference time,
                                                            @JsonProperty("day_of_week") ValueReference dayOfWeek,
                                                            @JsonProperty("day_of_month") ValueReference dayOfMonth,
                                                            @JsonProperty("timezone") ValueReference timezone,
                                                            @JsonProperty("timerange") TimeRangeEntity timerange,
                                                            @JsonProperty("override_widgets_timerange") ValueReference overrideWidgetsTimerange) {
        return new AutoValue_ReportFrequencyConfigurationEntity(time,
                dayOfWeek,
                dayOfMonth,
                timezone,
                timerange,
                overrideWidgetsTimerange);
    }
}
