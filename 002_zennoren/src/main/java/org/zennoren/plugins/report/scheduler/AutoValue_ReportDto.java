/*
 * Holds the immutable value behind ReportDto: a report id, a flag for whether a time-range
 * override is on, an optional override range and an optional frequency. Instances come only from
 * the nested Builder, whose build() checks that id is set and that the flag was set before it
 * calls the private constructor. The getters carry the same JSON keys as the abstract class's
 * constants. equals and hashCode use all four fields, and equals accepts any ReportDto because it
 * reads the other side through its accessors.
 */
package org.zennoren.plugins.report.scheduler;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.report.rest.requests.FrequencyTypes;
import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

final class AutoValue_ReportDto extends ReportDto {

  private final String id;

  private final boolean timerangeOverrideEnabled;

  private final Optional<TimeRange> timerangeOverride;

  private final Optional<FrequencyTypes> frequency;

  private AutoValue_ReportDto(
      String id,
      boolean timerangeOverrideEnabled,
      Optional<TimeRange> timerangeOverride,
      Optional<FrequencyTypes> frequency) {
    // No null checks here because build() has already rejected a null id, and the Builder starts
    // both Optionals as empty and wraps setter arguments with ofNullable, so none of these fields
    // is null when the Builder creates the object.
    this.id = id;
    this.timerangeOverrideEnabled = timerangeOverrideEnabled;
    this.timerangeOverride = timerangeOverride;
    this.frequency = frequency;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("timerange_override_enabled")
  @Override
  public boolean timerangeOverrideEnabled() {
    return timerangeOverrideEnabled;
  }

  @JsonProperty("timerange_override")
  @Override
  public Optional<TimeRange> timerangeOverride() {
    return timerangeOverride;
  }

  @JsonProperty("frequency")
  @Override
  public Optional<FrequencyTypes> frequency() {
    return frequency;
  }

  @Override
  public String toString() {
    return "ReportDto{"
        + "id=" + id + ", "
        + "timerangeOverrideEnabled=" + timerangeOverrideEnabled + ", "
        + "timerangeOverride=" + timerangeOverride + ", "
        + "frequency=" + frequency
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReportDto) {
      ReportDto that = (ReportDto) o;
      // Optional.equals compares contents, so two DTOs with no override and no frequency are equal
      // when their id and flag match.
      return this.id.equals(that.id())
          && this.timerangeOverrideEnabled == that.timerangeOverrideEnabled()
          && this.timerangeOverride.equals(that.timerangeOverride())
          && this.frequency.equals(that.frequency());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in turn, multiplies by 1000003 and XORs in that field's
    // hash. The boolean contributes 1231 or 1237, the same values Boolean.hashCode uses. The
    // fields match those in equals, so equal objects hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= timerangeOverrideEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= timerangeOverride.hashCode();
    h$ *= 1000003;
    h$ ^= frequency.hashCode();
    return h$;
  }

  @Override
  public ReportDto.Builder toBuilder() {
    return new AutoValue_ReportDto.Builder(this);
  }

  static final class Builder extends ReportDto.Builder {
    private String id;
    private boolean timerangeOverrideEnabled;
    private Optional<TimeRange> timerangeOverride = Optional.empty();
    private Optional<FrequencyTypes> frequency = Optional.empty();
    /**
     * Bit 1 records whether timerangeOverrideEnabled was assigned, because a primitive boolean has
     * no null to mark it as unset.
     */
    private byte set$0;

    Builder() {
    }

    private Builder(ReportDto source) {
      this.id = source.id();
      this.timerangeOverrideEnabled = source.timerangeOverrideEnabled();
      this.timerangeOverride = source.timerangeOverride();
      this.frequency = source.frequency();
      // A copy starts complete because the source already holds a valid flag value.
      set$0 = 1;
    }

    @Override
    public ReportDto.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }

    @Override
    public ReportDto.Builder timerangeOverrideEnabled(boolean timerangeOverrideEnabled) {
      this.timerangeOverrideEnabled = timerangeOverrideEnabled;
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public ReportDto.Builder timerangeOverride(@Nullable TimeRange timerangeOverride) {
      // A null argument becomes Optional.empty(), which clears any value set earlier.
      this.timerangeOverride = Optional.ofNullable(timerangeOverride);
      return this;
    }

    @Override
    public ReportDto.Builder frequency(@Nullable FrequencyTypes frequency) {
      this.frequency = Optional.ofNullable(frequency);
      return this;
    }

    @Override
    public ReportDto build() {
      // Example: new Builder().id("r1").build() never assigns the flag, so it throws "Missing
      // required properties: timerangeOverrideEnabled". Builders from ReportDto.Builder.create()
      // pass this check because create() sets the flag to false.
      if (set$0 != 1 || this.id == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" timerangeOverrideEnabled");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ReportDto(
          this.id,
          this.timerangeOverrideEnabled,
          this.timerangeOverride,
          this.frequency);
    }
  }

}
