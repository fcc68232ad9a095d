/*
 * Holds one named feature's numeric value as an immutable object with the JSON keys "feature_id",
 * "feature_name" and "data". Both strings and the double are required, and the string setters
 * throw on null. A primitive double cannot be null, so the Builder keeps a bit flag to tell an
 * unset value from an explicit 0.0. build checks that flag and the two strings before calling the
 * private constructor.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

final class AutoValue_FeatureData extends FeatureData {

  private final String featureId;

  private final String featureName;

  private final double data;

  private AutoValue_FeatureData(
      String featureId,
      String featureName,
      double data) {
    this.featureId = featureId;
    this.featureName = featureName;
    this.data = data;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "feature_id")
  @Override
  public String featureId() {
    return featureId;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "feature_name")
  @Override
  public String featureName() {
    return featureName;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "data")
  @Override
  public double data() {
    return data;
  }

  @Override
  public String toString() {
    return "FeatureData{"
        + "featureId=" + featureId + ", "
        + "featureName=" + featureName + ", "
        + "data=" + data
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FeatureData) {
      FeatureData that = (FeatureData) o;
      // Compares the doubles by their bit patterns, so NaN equals NaN while 0.0 and -0.0 are
      // unequal; this keeps equals consistent with hashCode.
      return this.featureId.equals(that.featureId())
          && this.featureName.equals(that.featureName())
          && Double.doubleToLongBits(this.data) == Double.doubleToLongBits(that.data());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= featureId.hashCode();
    h$ *= 1000003;
    h$ ^= featureName.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit pattern into 32 bits by XORing its high and low halves. 0.0 has all-zero
    // bits and adds 0, while -0.0 has only the sign bit set and gives 0x80000000, that is
    // -2147483648.
    h$ ^= (int) ((Double.doubleToLongBits(data) >>> 32) ^ Double.doubleToLongBits(data));
    return h$;
  }

  static final class Builder extends FeatureData.Builder {
    private String featureId;
    private String featureName;
    private double data;
    // bit 0 records whether data has been set
    private byte set$0;
    Builder() {
    }
    @Override
    public FeatureData.Builder featureId(String featureId) {
      if (featureId == null) {
        throw new NullPointerException("Null featureId");
      }
      this.featureId = featureId;
      return this;
    }
    @Override
    public FeatureData.Builder featureName(String featureName) {
      if (featureName == null) {
        throw new NullPointerException("Null featureName");
      }
      this.featureName = featureName;
      return this;
    }
    @Override
    public FeatureData.Builder data(double data) {
      this.data = data;
      // The OR leaves the bit set on repeated calls, so a second data call just replaces the
      // value.
      set$0 |= 1;
      return this;
    }
    @Override
    public FeatureData build() {
      // set$0 is 1 only after data has been called at least once. For example, a builder given a
      // featureId and data(0.0) but no name throws "Missing required properties: featureName".
      if (this.set$0 != 1
          || this.featureId == null
          || this.featureName == null) {
        StringBuilder missing = new StringBuilder();
        if (this.featureId == null) {
          missing.append(" featureId");
        }
        if (this.featureName == null) {
          missing.append(" featureName");
        }
        if ((this.set$0 & 1) == 0) {
          missing.append(" data");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_FeatureData(
          this.featureId,
          this.featureName,
          this.data);
    }
  }

}
