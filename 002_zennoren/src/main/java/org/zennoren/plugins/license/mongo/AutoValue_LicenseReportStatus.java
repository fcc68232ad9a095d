/*
 * Immutable value class behind LicenseReportStatus. It holds a failure count and an
 * irregular-traffic flag, which Jackson writes as "failures" and "traffic_irregular". Its Builder
 * keeps a bit mask of which fields were set, and build refuses to create an instance until both
 * are. toBuilder seeds a builder with both bits already set, so a copy can change one field and
 * still build.
 */
package org.zennoren.plugins.license.mongo;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_LicenseReportStatus extends LicenseReportStatus {

  private final int failures;

  private final boolean trafficIrregular;

  private AutoValue_LicenseReportStatus(
      int failures,
      boolean trafficIrregular) {
    this.failures = failures;
    this.trafficIrregular = trafficIrregular;
  }

  @JsonProperty("failures")
  @Override
  public int failures() {
    return failures;
  }

  @JsonProperty("traffic_irregular")
  @Override
  public boolean trafficIrregular() {
    return trafficIrregular;
  }

  @Override
  public String toString() {
    return "LicenseReportStatus{"
        + "failures=" + failures + ", "
        + "trafficIrregular=" + trafficIrregular
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matching on the abstract type lets any LicenseReportStatus compare equal by its accessor
    // values.
    if (o instanceof LicenseReportStatus) {
      LicenseReportStatus that = (LicenseReportStatus) o;
      return this.failures == that.failures()
          && this.trafficIrregular == that.trafficIrregular();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing. The boolean adds 1231
    // for true and 1237 for false, as Boolean.hashCode does.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= failures;
    h$ *= 1000003;
    h$ ^= trafficIrregular ? 1231 : 1237;
    return h$;
  }

  @Override
  public LicenseReportStatus.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends LicenseReportStatus.Builder {
    private int failures;
    private boolean trafficIrregular;
    /**
     * Bit 1 marks failures as set and bit 2 marks trafficIrregular, so 3 means both are set.
     */
    private byte set$0;
    Builder() {
    }
    private Builder(LicenseReportStatus source) {
      this.failures = source.failures();
      this.trafficIrregular = source.trafficIrregular();
      // A copy starts complete, so build succeeds even if no setter is called afterwards.
      set$0 = (byte) 3;
    }
    @Override
    public LicenseReportStatus.Builder failures(int failures) {
      this.failures = failures;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public LicenseReportStatus.Builder trafficIrregular(boolean trafficIrregular) {
      this.trafficIrregular = trafficIrregular;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public LicenseReportStatus build() {
      // Example: with only failures set, set$0 is 1 and bit 2 is clear, so the message reads
      // "Missing required properties: trafficIrregular".
      if (set$0 != 3) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" failures");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" trafficIrregular");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_LicenseReportStatus(
          this.failures,
          this.trafficIrregular);
    }
  }

}
