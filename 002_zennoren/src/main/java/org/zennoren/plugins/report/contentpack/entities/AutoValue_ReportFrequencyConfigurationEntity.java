/*
 * Concrete immutable schedule entity created only through
 * ReportFrequencyConfigurationEntity.create, which forwards its six arguments unchanged. The
 * get-prefixed methods return the abstract accessors and are hidden from Jackson, so the
 * snake_case names on the parent define the JSON.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.annotation.Nullable;

import org.graylog2.contentpacks.model.entities.TimeRangeEntity;
import org.graylog2.contentpacks.model.entities.references.ValueReference;

final class AutoValue_ReportFrequencyConfigurationEntity extends $AutoValue_ReportFrequencyConfigurationEntity {

  /**
   * The argument order must match the parent's fields exactly, since all but timerange share the
   * ValueReference type.
   */
  AutoValue_ReportFrequencyConfigurationEntity(
      ValueReference time,
      ValueReference dayOfWeek,
      ValueReference dayOfMonth,
      ValueReference timezone,
      TimeRangeEntity timerange,
      ValueReference overrideWidgetsTimerange) {
    super(time, dayOfWeek, dayOfMonth, timezone, timerange, overrideWidgetsTimerange);
  }

  /**
   * The only accessor without Nullable, matching the parent where time is the one required field.
   */
  @JsonIgnore
  public final ValueReference getTime() {
    return time();
  }

  @JsonIgnore
  @Nullable
  public final ValueReference getDayOfWeek() {
    return dayOfWeek();
  }

  @JsonIgnore
  @Nullable
  public final ValueReference getDayOfMonth() {
    return dayOfMonth();
  }

  @JsonIgnore
  @Nullable
  public final ValueReference getTimezone() {
    return timezone();
  }

  @JsonIgnore
  @Nullable
  public final TimeRangeEntity getTimerange() {
    return timerange();
  }

  @JsonIgnore
  @Nullable
  public final ValueReference getOverrideWidgetsTimerange() {
    return overrideWidgetsTimerange();
  }

}
