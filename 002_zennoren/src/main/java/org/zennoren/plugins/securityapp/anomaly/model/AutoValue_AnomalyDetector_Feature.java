/*
 * Holds one immutable detector feature with an optional id, a required name, an enabled flag and
 * an aggregation, written to JSON under feature_id, feature_name, feature_enabled and
 * aggregation_query. The nested Builder collects the values, and build() checks the three required
 * ones, marking the primitive enabled flag with a bit because a boolean has no null to show it was
 * never set. equals and hashCode cover all four fields, and equals accepts any
 * AnomalyDetector.Feature.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_AnomalyDetector_Feature extends AnomalyDetector.Feature {

  @Nullable
  private final String featureId;

  private final String featureName;

  private final boolean enabled;

  private final AnomalyDetector.Aggregation aggregation;

  private AutoValue_AnomalyDetector_Feature(
      @Nullable String featureId,
      String featureName,
      boolean enabled,
      AnomalyDetector.Aggregation aggregation) {
    this.featureId = featureId;
    this.featureName = featureName;
    this.enabled = enabled;
    this.aggregation = aggregation;
  }

  /**
   * Only featureId may be null; NON_NULL omits it from the JSON until an id is assigned.
   */
  @Override
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("feature_id")
  @Nullable
  public String featureId() {
    return featureId;
  }

  @Override
  @JsonProperty("feature_name")
  public String featureName() {
    return featureName;
  }

  @Override
  @JsonProperty("feature_enabled")
  public boolean enabled() {
    return enabled;
  }

  @Override
  @JsonProperty("aggregation_query")
  public AnomalyDetector.Aggregation aggregation() {
    return aggregation;
  }

  @Override
  public String toString() {
    return "Feature{"
        + "featureId=" + featureId + ", "
        + "featureName=" + featureName + ", "
        + "enabled=" + enabled + ", "
        + "aggregation=" + aggregation
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AnomalyDetector.Feature) {
      AnomalyDetector.Feature that = (AnomalyDetector.Feature) o;
      // Compares against any Feature through its accessors; featureId matches when both sides are
      // null, and enabled is compared as a primitive with ==.
      return (this.featureId == null ? that.featureId() == null : this.featureId.equals(that.featureId()))
          && this.featureName.equals(that.featureName())
          && this.enabled == that.enabled()
          && this.aggregation.equals(that.aggregation());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (featureId == null) ? 0 : featureId.hashCode();
    h$ *= 1000003;
    h$ ^= featureName.hashCode();
    h$ *= 1000003;
    // Uses the same constants as Boolean.hashCode, 1231 for true and 1237 for false, since a
    // primitive boolean has no hashCode method.
    h$ ^= enabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= aggregation.hashCode();
    return h$;
  }

  static final class Builder extends AnomalyDetector.Feature.Builder {
    private String featureId;
    private String featureName;
    private boolean enabled;
    private AnomalyDetector.Aggregation aggregation;
    /**
     * Bit 0 records that enabled(...) was called; without it build() could not tell an explicit
     * false from the default false of an unset field.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public AnomalyDetector.Feature.Builder featureId(String featureId) {
      this.featureId = featureId;
      return this;
    }
    @Override
    public AnomalyDetector.Feature.Builder featureName(String featureName) {
      if (featureName == null) {
        throw new NullPointerException("Null featureName");
      }
      this.featureName = featureName;
      return this;
    }
    @Override
    public AnomalyDetector.Feature.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      // Sets the bit even when the value is false, so false counts as provided.
      set$0 |= 1;
      return this;
    }
    @Override
    public AnomalyDetector.Feature.Builder aggregation(AnomalyDetector.Aggregation aggregation) {
      if (aggregation == null) {
        throw new NullPointerException("Null aggregation");
      }
      this.aggregation = aggregation;
      return this;
    }
    @Override
    public AnomalyDetector.Feature build() {
      // set$0 != 1 holds exactly when bit 0 is clear, because no other bit is ever set; for
      // example, with featureName and aggregation set but enabled never called, the message reads
      // "Missing required properties: enabled".
      if (set$0 != 1
          || featureName == null
          || aggregation == null) {
        StringBuilder missing = new StringBuilder();
        if (featureName == null) {
          missing.append(" featureName");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" enabled");
        }
        if (aggregation == null) {
          missing.append(" aggregation");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AnomalyDetector_Feature(
          this.featureId,
          this.featureName,
          this.enabled,
          this.aggregation);
    }
  }

}
