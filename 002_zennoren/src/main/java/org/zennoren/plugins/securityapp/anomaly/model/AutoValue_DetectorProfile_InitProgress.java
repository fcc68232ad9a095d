/*
 * Implements DetectorProfile.InitProgress as an immutable value with a required percentage string
 * and two optional integers, estimatedMinutesLeft and neededShingles. The nested Builder checks
 * only percentage; the two integers stay null if never set or set to null. When the value is
 * written to JSON, the optional keys are left out while null. A progress with only percentage
 * "50%" therefore serializes as just {"percentage":"50%"}.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

final class AutoValue_DetectorProfile_InitProgress extends DetectorProfile.InitProgress {

  private final String percentage;

  @Nullable
  private final Integer estimatedMinutesLeft;

  @Nullable
  private final Integer neededShingles;

  private AutoValue_DetectorProfile_InitProgress(
      String percentage,
      @Nullable Integer estimatedMinutesLeft,
      @Nullable Integer neededShingles) {
    this.percentage = percentage;
    this.estimatedMinutesLeft = estimatedMinutesLeft;
    this.neededShingles = neededShingles;
  }

  @JsonProperty("percentage")
  @Override
  public String percentage() {
    return percentage;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("estimated_minutes_left")
  @Nullable
  @Override
  public Integer estimatedMinutesLeft() {
    return estimatedMinutesLeft;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("needed_shingles")
  @Nullable
  @Override
  public Integer neededShingles() {
    return neededShingles;
  }

  @Override
  public String toString() {
    return "InitProgress{"
        + "percentage=" + percentage + ", "
        + "estimatedMinutesLeft=" + estimatedMinutesLeft + ", "
        + "neededShingles=" + neededShingles
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectorProfile.InitProgress) {
      DetectorProfile.InitProgress that = (DetectorProfile.InitProgress) o;
      // Each optional field matches when both sides are null or both hold equal Integers. A value
      // with estimatedMinutesLeft null never equals one with 0.
      return this.percentage.equals(that.percentage())
          && (this.estimatedMinutesLeft == null ? that.estimatedMinutesLeft() == null : this.estimatedMinutesLeft.equals(that.estimatedMinutesLeft()))
          && (this.neededShingles == null ? that.neededShingles() == null : this.neededShingles.equals(that.neededShingles()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= percentage.hashCode();
    h$ *= 1000003;
    // A null optional adds 0 to the hash, the same as Integer 0, whose hashCode is 0. This is
    // allowed because equals still tells the two apart.
    h$ ^= (estimatedMinutesLeft == null) ? 0 : estimatedMinutesLeft.hashCode();
    h$ *= 1000003;
    h$ ^= (neededShingles == null) ? 0 : neededShingles.hashCode();
    return h$;
  }

  static final class Builder extends DetectorProfile.InitProgress.Builder {
    private String percentage;
    private Integer estimatedMinutesLeft;
    private Integer neededShingles;
    Builder() {
    }
    @Override
    public DetectorProfile.InitProgress.Builder percentage(String percentage) {
      if (percentage == null) {
        throw new NullPointerException("Null percentage");
      }
      this.percentage = percentage;
      return this;
    }
    /**
     * This setter has no null check, so passing null clears a value set earlier on this builder.
     */
    @Override
    public DetectorProfile.InitProgress.Builder estimatedMinutesLeft(Integer estimatedMinutesLeft) {
      this.estimatedMinutesLeft = estimatedMinutesLeft;
      return this;
    }
    @Override
    public DetectorProfile.InitProgress.Builder neededShingles(Integer neededShingles) {
      this.neededShingles = neededShingles;
      return this;
    }
    @Override
    public DetectorProfile.InitProgress build() {
      if (this.percentage == null) {
        // percentage is the only required property, so the message is always "Missing required
        // properties: percentage".
        String missing = " percentage";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DetectorProfile_InitProgress(
          this.percentage,
          this.estimatedMinutesLeft,
          this.neededShingles);
    }
  }

}
