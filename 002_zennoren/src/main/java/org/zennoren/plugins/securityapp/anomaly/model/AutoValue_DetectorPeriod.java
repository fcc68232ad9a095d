/*
 * Wraps a single required period value as an immutable object serialized under the JSON key
 * period; its Builder refuses null in the setter and refuses an unset period in build().
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_DetectorPeriod extends DetectorPeriod {

  private final DetectorPeriod.Value period;

  private AutoValue_DetectorPeriod(
      DetectorPeriod.Value period) {
    this.period = period;
  }

  @JsonProperty(value = "period")
  @Override
  public DetectorPeriod.Value period() {
    return period;
  }

  @Override
  public String toString() {
    return "DetectorPeriod{"
        + "period=" + period
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectorPeriod) {
      DetectorPeriod that = (DetectorPeriod) o;
      // Compared with the period's own equals; no null check is needed, since build() never stores
      // null.
      return this.period.equals(that.period());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // One mixing step: h$ becomes 1000003 and is then XORed with the period's hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= period.hashCode();
    return h$;
  }

  static final class Builder extends DetectorPeriod.Builder {
    private DetectorPeriod.Value period;
    Builder() {
    }
    @Override
    public DetectorPeriod.Builder period(DetectorPeriod.Value period) {
      if (period == null) {
        throw new NullPointerException("Null period");
      }
      this.period = period;
      return this;
    }
    @Override
    public DetectorPeriod build() {
      // Only one property can be missing, so the message is always 'Missing required properties:
      // period'.
      if (period == null) {
        String missing = " period";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DetectorPeriod(
          this.period);
    }
  }

}
