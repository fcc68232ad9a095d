/*
 * Holds an interval count and its unit string as an immutable value, under the JSON keys interval
 * and unit. Because interval is a primitive int that cannot be null, the Builder records whether
 * it was set in a bit flag, and build() checks both that flag and unit before constructing.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_DetectorPeriod_Value extends DetectorPeriod.Value {

  private final int interval;

  private final String unit;

  private AutoValue_DetectorPeriod_Value(
      int interval,
      String unit) {
    this.interval = interval;
    this.unit = unit;
  }

  @JsonProperty(value = "interval")
  @Override
  public int interval() {
    return interval;
  }

  @JsonProperty(value = "unit")
  @Override
  public String unit() {
    return unit;
  }

  @Override
  public String toString() {
    return "Value{"
        + "interval=" + interval + ", "
        + "unit=" + unit
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectorPeriod.Value) {
      DetectorPeriod.Value that = (DetectorPeriod.Value) o;
      return this.interval == that.interval()
          && this.unit.equals(that.unit());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // The int is XORed in directly; for interval 5 this gives 1000003 ^ 5 = 1000006 before the
    // next multiply.
    h$ ^= interval;
    h$ *= 1000003;
    h$ ^= unit.hashCode();
    return h$;
  }

  static final class Builder extends DetectorPeriod.Value.Builder {
    private int interval;
    private String unit;
    /**
     * Bit 1 is set once interval() has been called, which tells an explicit 0 apart from no call
     * at all.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public DetectorPeriod.Value.Builder interval(int interval) {
      this.interval = interval;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public DetectorPeriod.Value.Builder unit(String unit) {
      if (unit == null) {
        throw new NullPointerException("Null unit");
      }
      this.unit = unit;
      return this;
    }
    @Override
    public DetectorPeriod.Value build() {
      // Setting only unit leads to 'Missing required properties: interval', even though the int
      // field already holds 0.
      if (set$0 != 1
          || unit == null) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" interval");
        }
        if (unit == null) {
          missing.append(" unit");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DetectorPeriod_Value(
          this.interval,
          this.unit);
    }
  }

}
