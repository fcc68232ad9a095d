/*
 * Schedule settings for report delivery in a content pack: a required time plus an optional day of
 * week, day of month, timezone, time range and override value for widget time ranges. Every
 * optional component may be null and is compared null-safely. The timezone here is a nullable
 * ValueReference, unlike the report's own Optional<DateTimeZone>. The time range is a
 * TimeRangeEntity rather than a ValueReference.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.graylog2.contentpacks.model.entities.TimeRangeEntity;
import org.graylog2.contentpacks.model.entities.references.ValueReference;

abstract class $AutoValue_ReportFrequencyConfigurationEntity extends ReportFrequencyConfigurationEntity {

    /**
     * The one required component. The constructor rejects null for it before storing the rest.
     */
    private final ValueReference time;
    /**
     * dayOfWeek and dayOfMonth are independent and both nullable. Nothing here requires either one
     * or forbids setting both.
     */
    @Nullable
    private final ValueReference dayOfWeek;
    @Nullable
    private final ValueReference dayOfMonth;
    @Nullable
    private final ValueReference timezone;
    /**
     * The only component that is not a ValueReference, so equality for it goes through
     * TimeRangeEntity.equals.
     */
    @Nullable
    private final TimeRangeEntity timerange;
    @Nullable
    private final ValueReference overrideWidgetsTimerange;

    $AutoValue_ReportFrequencyConfigurationEntity(
            ValueReference time,
            @Nullable ValueReference dayOfWeek,
            @Nullable ValueReference dayOfMonth,
            @Nullable ValueReference timezone,
            @Nullable TimeRangeEntity timerange,
            @Nullable ValueReference overrideWidgetsTimerange) {
        // Only time is checked. The five other arguments are stored as given, null included.
        if (time == null) {
            throw new NullPointerException("Null time");
        }
        this.time = time;
        this.dayOfWeek = dayOfWeek;
        this.dayOfMonth = dayOfMonth;
        this.timezone = timezone;
        this.timerange = timerange;
        this.overrideWidgetsTimerange = overrideWidgetsTimerange;
    }

    @JsonProperty("time")
    @Override
    public ValueReference time() {
        return time;
    }

    @Nullable
    @JsonProperty("day_of_week")
    @Override
    public ValueReference dayOfWeek() {
        return dayOfWeek;
    }

    @Nullable
    @JsonProperty("day_of_month")
    @Override
    public ValueReference dayOfMonth() {
        return dayOfMonth;
    }

    @Nullable
    @JsonProperty("timezone")
    @Override
    public ValueReference timezone() {
        return timezone;
    }

    @Nullable
    @JsonProperty("timerange")
    @Override
    public TimeRangeEntity timerange() {
        return timerange;
    }

    @Nullable
    @JsonProperty("override_widgets_timerange")
    @Override
    public ValueReference overrideWidgetsTimerange() {
        return overrideWidgetsTimerange;
    }

    @Override
    public String toString() {
        return "ReportFrequencyConfigurationEntity{"
                + "time=" + time + ", "
                + "dayOfWeek=" + dayOfWeek + ", "
                + "dayOfMonth=" + dayOfMonth + ", "
                + "timezone=" + timezone + ", "
                + "timerange=" + timerange + ", "
                + "overrideWidgetsTimerange=" + overrideWidgetsTimerange
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ReportFrequencyConfigurationEntity) {
            ReportFrequencyConfigurationEntity that = (ReportFrequencyConfigurationEntity) o;
            // Comparison is null-safe per component: two nulls count as equal, and one null
            // against a value does not. For example, a schedule with only dayOfWeek set never
            // equals one with only dayOfMonth set, even when they hold equal references.
            return this.time.equals(that.time())
                    && (this.dayOfWeek == null ? that.dayOfWeek() == null : this.dayOfWeek.equals(that.dayOfWeek()))
                    && (this.dayOfMonth == null ? that.dayOfMonth() == null : this.dayOfMonth.equals(that.dayOfMonth()))
                    && (this.timezone == null ? that.timezone() == null : this.timezone.equals(that.timezone()))
                    && (this.timerange == null ? that.timerange() == null : this.timerange.equals(that.timerange()))
                    && (this.overrideWidgetsTimerange == null ? that.overrideWidgetsTimerange() == null : this.overrideWidgetsTimerange.equals(that.overrideWidgetsTimerange()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A six-step multiply-and-XOR chain in declaration order. Each null component contributes
        // 0, so a schedule holding only time takes its hash from time plus the five trailing
        // multiplications.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= time.hashCode();
        h$ *= 1000003;
        h$ ^= (dayOfWeek == null) ? 0 : dayOfWeek.hashCode();
        h$ *= 1000003;
        h$ ^= (dayOfMonth == null) ? 0 : dayOfMonth.hashCode();
        h$ *= 1000003;
        h$ ^= (timezone == null) ? 0 : timezone.hashCode();
        h$ *= 1000003;
        h$ ^= (timerange == null) ? 0 : timerange.hashCode();
        h$ *= 1000003;
        h$ ^= (overrideWidgetsTimerange == null) ? 0 : overrideWidgetsTimerange.hashCode();
        return h$;
    }

}
