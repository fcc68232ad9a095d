/*
 * Immutable scheduling detail for one delivery entry. It holds optional time, day-of-week and
 * day-of-month strings, an optional timezone, an optional time range and a flag for overriding
 * widget time ranges. Instances come only from the nested Builder, which turns nullable timezone
 * and time-range arguments into Optionals and defaults both to empty. build requires only that
 * overrideWidgetsTimerange was assigned, and every other property may be left unset.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import javax.annotation.Nullable;

import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

final class AutoValue_ReportFrequencyConfiguration extends ReportFrequencyConfiguration {

  private final @Nullable String time;

  private final @Nullable String dayOfWeek;

  private final @Nullable String dayOfMonth;

  /**
   * Never null: the Builder starts it as Optional.empty() and replaces it only through
   * Optional.ofNullable. That is why equals and hashCode use it without a null check.
   */
  private final Optional<String> timezone;

  private final boolean overrideWidgetsTimerange;

  private final Optional<TimeRange> timerange;

  /**
   * Private and unchecked; it relies on build to enforce the one required property.
   */
  private AutoValue_ReportFrequencyConfiguration(
      @Nullable String time,
      @Nullable String dayOfWeek,
      @Nullable String dayOfMonth,
      Optional<String> timezone,
      boolean overrideWidgetsTimerange,
      Optional<TimeRange> timerange) {
    this.time = time;
    this.dayOfWeek = dayOfWeek;
    this.dayOfMonth = dayOfMonth;
    this.timezone = timezone;
    this.overrideWidgetsTimerange = overrideWidgetsTimerange;
    this.timerange = timerange;
  }

  @JsonProperty(value = "time")
  @Override
  public @Nullable String time() {
    return time;
  }

  @JsonProperty(value = "day_of_week")
  @Override
  public @Nullable String dayOfWeek() {
    return dayOfWeek;
  }

  @JsonProperty(value = "day_of_month")
  @Override
  public @Nullable String dayOfMonth() {
    return dayOfMonth;
  }

  @JsonProperty(value = "timezone")
  @Override
  public Optional<String> timezone() {
    return timezone;
  }

  @JsonProperty(value = "override_widgets_timerange")
  @Override
  public boolean overrideWidgetsTimerange() {
    return overrideWidgetsTimerange;
  }

  @JsonProperty(value = "timerange")
  @Override
  public Optional<TimeRange> timerange() {
    return timerange;
  }

  @Override
  public String toString() {
    return "ReportFrequencyConfiguration{"
        + "time=" + time + ", "
        + "dayOfWeek=" + dayOfWeek + ", "
        + "dayOfMonth=" + dayOfMonth + ", "
        + "timezone=" + timezone + ", "
        + "overrideWidgetsTimerange=" + overrideWidgetsTimerange + ", "
        + "timerange=" + timerange
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReportFrequencyConfiguration) {
      ReportFrequencyConfiguration that = (ReportFrequencyConfiguration) o;
      // The three time and day strings compare null-safely. timezone and timerange compare as
      // Optionals, so an empty one equals only another empty one.
      return (this.time == null ? that.time() == null : this.time.equals(that.time()))
          && (this.dayOfWeek == null ? that.dayOfWeek() == null : this.dayOfWeek.equals(that.dayOfWeek()))
          && (this.dayOfMonth == null ? that.dayOfMonth() == null : this.dayOfMonth.equals(that.dayOfMonth()))
          && this.timezone.equals(that.timezone())
          && this.overrideWidgetsTimerange == that.overrideWidgetsTimerange()
          && this.timerange.equals(that.timerange());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // A null string contributes 0 before the next multiply by 1000003, which keeps the hash
    // defined for unset properties.
    h ^= (time == null) ? 0 : this.time.hashCode();
    h *= 1000003;
    h ^= (dayOfWeek == null) ? 0 : this.dayOfWeek.hashCode();
    h *= 1000003;
    h ^= (dayOfMonth == null) ? 0 : this.dayOfMonth.hashCode();
    h *= 1000003;
    h ^= this.timezone.hashCode();
    h *= 1000003;
    h ^= this.overrideWidgetsTimerange ? 1231 : 1237;
    h *= 1000003;
    h ^= this.timerange.hashCode();
    return h;
  }

  static final class Builder extends ReportFrequencyConfiguration.Builder {
    private String time;
    private String dayOfWeek;
    private String dayOfMonth;
    private Optional<String> timezone = Optional.empty();
    private boolean overrideWidgetsTimerange;
    private Optional<TimeRange> timerange = Optional.empty();
    /**
     * Bit 0 marks overrideWidgetsTimerange as assigned. Unlike the strings and Optionals, a
     * primitive boolean cannot show that it was never set.
     */
    private byte set$0;

    Builder() {
    }

    @Override
    public ReportFrequencyConfiguration.Builder time(@Nullable String time) {
      this.time = time;
      return this;
    }

    @Override
    public ReportFrequencyConfiguration.Builder dayOfWeek(@Nullable String dayOfWeek) {
      this.dayOfWeek = dayOfWeek;
      return this;
    }

    @Override
    public ReportFrequencyConfiguration.Builder dayOfMonth(@Nullable String dayOfMonth) {
      this.dayOfMonth = dayOfMonth;
      return this;
    }

    @Override
    public ReportFrequencyConfiguration.Builder timezone(@Nullable String timezone) {
      // Passing null stores Optional.empty(), so timezone(null) clears a value set earlier.
      this.timezone = Optional.ofNullable(timezone);
      return this;
    }

    @Override
    public ReportFrequencyConfiguration.Builder overrideWidgetsTimerange(boolean overrideWidgetsTimerange) {
      this.overrideWidgetsTimerange = overrideWidgetsTimerange;
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public ReportFrequencyConfiguration.Builder timerange(@Nullable TimeRange timerange) {
      // As with timezone, null clears the value to empty rather than being rejected.
      this.timerange = Optional.ofNullable(timerange);
      return this;
    }

    @Override
    public ReportFrequencyConfiguration build() {
      // For example, new Builder().time(t).build() without overrideWidgetsTimerange throws
      // IllegalStateException "Missing required properties: overrideWidgetsTimerange". Calling
      // overrideWidgetsTimerange(false) is enough to pass, since the check tracks assignment and
      // not the value.
      if (set$0 != 1) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" overrideWidgetsTimerange");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ReportFrequencyConfiguration(
          this.time,
          this.dayOfWeek,
          this.dayOfMonth,
          this.timezone,
          this.overrideWidgetsTimerange,
          this.timerange);
    }
  }

}
