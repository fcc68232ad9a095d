/*
 * Holds the stored body of one anomaly result. It has detector and model ids, an optional task id,
 * a confidence, a score, a grade and a schema version. It also has four required timestamps, an
 * optional approximate start time, and sets of entities and feature data. Construction goes
 * through the nested Builder: object fields are null-checked in their setters, and the four
 * primitive fields are tracked in a bitmask because their default of 0 cannot show whether a
 * setter ran. build() creates nothing until every required field is present, and equals, hashCode
 * and toString cover all fourteen fields.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

final class AutoValue_AnomalySource extends AnomalySource {

  private final String detectorId;

  /**
   * Primitive, so never null; an unset value would read 0.0, which is why the builder tracks it
   * with a separate bit.
   */
  private final double confidence;

  /**
   * Optional; the builder stores null as given, and equals and hashCode treat null as a value of
   * its own.
   */
  @Nullable
  private final String taskId;

  private final String modelId;

  private final int schemaVersion;

  private final double anomalyScore;

  private final DateTime executionStartTime;

  private final DateTime executionEndTime;

  private final DateTime dataStartTime;

  private final DateTime dataEndTime;

  /**
   * The only optional timestamp; the other four DateTime fields are required.
   */
  @Nullable
  private final DateTime approximateAnomalyStartTime;

  private final double anomalyGrade;

  /**
   * Both sets are kept as passed, not copied, so their contents at the time of the call decide
   * equals and hashCode.
   */
  private final Set<AnomalySource.Entity> entity;

  private final Set<FeatureData> featureData;

  /**
   * Private and called only from Builder.build() after its checks, so every field except taskId
   * and approximateAnomalyStartTime is non-null here.
   */
  private AutoValue_AnomalySource(
      String detectorId,
      double confidence,
      @Nullable String taskId,
      String modelId,
      int schemaVersion,
      double anomalyScore,
      DateTime executionStartTime,
      DateTime executionEndTime,
      DateTime dataStartTime,
      DateTime dataEndTime,
      @Nullable DateTime approximateAnomalyStartTime,
      double anomalyGrade,
      Set<AnomalySource.Entity> entity,
      Set<FeatureData> featureData) {
    this.detectorId = detectorId;
    this.confidence = confidence;
    this.taskId = taskId;
    this.modelId = modelId;
    this.schemaVersion = schemaVersion;
    this.anomalyScore = anomalyScore;
    this.executionStartTime = executionStartTime;
    this.executionEndTime = executionEndTime;
    this.dataStartTime = dataStartTime;
    this.dataEndTime = dataEndTime;
    this.approximateAnomalyStartTime = approximateAnomalyStartTime;
    this.anomalyGrade = anomalyGrade;
    this.entity = entity;
    this.featureData = featureData;
  }

  /**
   * Keys use snake_case; approximateAnomalyStartTime is mapped to approx_anomaly_start_time, which
   * does not follow the accessor name.
   */
  @JsonProperty(value = "detector_id")
  @Override
  public String detectorId() {
    return detectorId;
  }

  @JsonProperty(value = "confidence")
  @Override
  public double confidence() {
    return confidence;
  }

  @JsonProperty(value = "task_id")
  @Nullable
  @Override
  public String taskId() {
    return taskId;
  }

  @JsonProperty(value = "model_id")
  @Override
  public String modelId() {
    return modelId;
  }

  @JsonProperty(value = "schema_version")
  @Override
  public int schemaVersion() {
    return schemaVersion;
  }

  @JsonProperty(value = "anomaly_score")
  @Override
  public double anomalyScore() {
    return anomalyScore;
  }

  @JsonProperty(value = "execution_start_time")
  @Override
  public DateTime executionStartTime() {
    return executionStartTime;
  }

  @JsonProperty(value = "execution_end_time")
  @Override
  public DateTime executionEndTime() {
    return executionEndTime;
  }

  @JsonProperty(value = "data_start_time")
  @Override
  public DateTime dataStartTime() {
    return dataStartTime;
  }

  @JsonProperty(value = "data_end_time")
  @Override
  public DateTime dataEndTime() {
    return dataEndTime;
  }

  @JsonProperty(value = "approx_anomaly_start_time")
  @Nullable
  @Override
  public DateTime approximateAnomalyStartTime() {
    return approximateAnomalyStartTime;
  }

  @JsonProperty(value = "anomaly_grade")
  @Override
  public double anomalyGrade() {
    return anomalyGrade;
  }

  @JsonProperty(value = "entity")
  @Override
  public Set<AnomalySource.Entity> entity() {
    return entity;
  }

  @JsonProperty(value = "feature_data")
  @Override
  public Set<FeatureData> featureData() {
    return featureData;
  }

  /**
   * Doubles go through string concatenation, so NaN prints as NaN; null optional fields print as
   * null, and sets print in their own iteration order.
   */
  @Override
  public String toString() {
    return "AnomalySource{"
        + "detectorId=" + detectorId + ", "
        + "confidence=" + confidence + ", "
        + "taskId=" + taskId + ", "
        + "modelId=" + modelId + ", "
        + "schemaVersion=" + schemaVersion + ", "
        + "anomalyScore=" + anomalyScore + ", "
        + "executionStartTime=" + executionStartTime + ", "
        + "executionEndTime=" + executionEndTime + ", "
        + "dataStartTime=" + dataStartTime + ", "
        + "dataEndTime=" + dataEndTime + ", "
        + "approximateAnomalyStartTime=" + approximateAnomalyStartTime + ", "
        + "anomalyGrade=" + anomalyGrade + ", "
        + "entity=" + entity + ", "
        + "featureData=" + featureData
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AnomalySource implementation and reads the other side through its accessors.
    if (o instanceof AnomalySource) {
      AnomalySource that = (AnomalySource) o;
      // Doubles are compared by their raw bits rather than with ==, so NaN matches NaN while 0.0
      // and -0.0 do not; this keeps equals consistent with hashCode, which hashes the same bits.
      return this.detectorId.equals(that.detectorId())
          && Double.doubleToLongBits(this.confidence) == Double.doubleToLongBits(that.confidence())
          && (this.taskId == null ? that.taskId() == null : this.taskId.equals(that.taskId()))
          && this.modelId.equals(that.modelId())
          && this.schemaVersion == that.schemaVersion()
          && Double.doubleToLongBits(this.anomalyScore) == Double.doubleToLongBits(that.anomalyScore())
          && this.executionStartTime.equals(that.executionStartTime())
          && this.executionEndTime.equals(that.executionEndTime())
          && this.dataStartTime.equals(that.dataStartTime())
          && this.dataEndTime.equals(that.dataEndTime())
          && (this.approximateAnomalyStartTime == null ? that.approximateAnomalyStartTime() == null : this.approximateAnomalyStartTime.equals(that.approximateAnomalyStartTime()))
          && Double.doubleToLongBits(this.anomalyGrade) == Double.doubleToLongBits(that.anomalyGrade())
          && this.entity.equals(that.entity())
          && this.featureData.equals(that.featureData());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.detectorId.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit pattern into an int by XORing its high and low halves, the same value
    // Double.hashCode gives; for 1.0 the bits are 0x3FF0000000000000, which fold to 0x3FF00000.
    h$ ^= (int) ((Double.doubleToLongBits(this.confidence) >>> 32) ^ Double.doubleToLongBits(this.confidence));
    h$ *= 1000003;
    h$ ^= (this.taskId == null) ? 0 : this.taskId.hashCode();
    h$ *= 1000003;
    h$ ^= this.modelId.hashCode();
    h$ *= 1000003;
    // An int is its own hash, so it is XORed in directly.
    h$ ^= this.schemaVersion;
    h$ *= 1000003;
    h$ ^= (int) ((Double.doubleToLongBits(this.anomalyScore) >>> 32) ^ Double.doubleToLongBits(this.anomalyScore));
    h$ *= 1000003;
    h$ ^= this.executionStartTime.hashCode();
    h$ *= 1000003;
    h$ ^= this.executionEndTime.hashCode();
    h$ *= 1000003;
    h$ ^= this.dataStartTime.hashCode();
    h$ *= 1000003;
    h$ ^= this.dataEndTime.hashCode();
    h$ *= 1000003;
    h$ ^= (this.approximateAnomalyStartTime == null) ? 0 : this.approximateAnomalyStartTime.hashCode();
    h$ *= 1000003;
    h$ ^= (int) ((Double.doubleToLongBits(this.anomalyGrade) >>> 32) ^ Double.doubleToLongBits(this.anomalyGrade));
    h$ *= 1000003;
    // Set hash codes are the sum of element hashes, so the order of entities does not affect the
    // result.
    h$ ^= this.entity.hashCode();
    h$ *= 1000003;
    h$ ^= this.featureData.hashCode();
    return h$;
  }

  /**
   * Each primitive setter ORs its own bit into set$0: confidence 1, schemaVersion 2, anomalyScore
   * 4, anomalyGrade 8.
   */
  static final class Builder extends AnomalySource.Builder {
    private String detectorId;
    private double confidence;
    private String taskId;
    private String modelId;
    private int schemaVersion;
    private double anomalyScore;
    private DateTime executionStartTime;
    private DateTime executionEndTime;
    private DateTime dataStartTime;
    private DateTime dataEndTime;
    private DateTime approximateAnomalyStartTime;
    private double anomalyGrade;
    private Set<AnomalySource.Entity> entity;
    private Set<FeatureData> featureData;
    /**
     * Records which primitive fields have been set; calling the same setter twice leaves its bit
     * unchanged.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public AnomalySource.Builder detectorId(String detectorId) {
      if (detectorId == null) {
        throw new NullPointerException("Null detectorId");
      }
      this.detectorId = detectorId;
      return this;
    }
    /**
     * Takes any double, including NaN or negative values; nothing here bounds confidence, score or
     * grade.
     */
    @Override
    public AnomalySource.Builder confidence(double confidence) {
      this.confidence = confidence;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public AnomalySource.Builder taskId(String taskId) {
      // No null check because taskId is optional; passing null clears a value set earlier.
      this.taskId = taskId;
      return this;
    }
    @Override
    public AnomalySource.Builder modelId(String modelId) {
      if (modelId == null) {
        throw new NullPointerException("Null modelId");
      }
      this.modelId = modelId;
      return this;
    }
    @Override
    public AnomalySource.Builder schemaVersion(int schemaVersion) {
      this.schemaVersion = schemaVersion;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public AnomalySource.Builder anomalyScore(double anomalyScore) {
      this.anomalyScore = anomalyScore;
      set$0 |= (byte) 4;
      return this;
    }
    @Override
    public AnomalySource.Builder executionStartTime(DateTime executionStartTime) {
      if (executionStartTime == null) {
        throw new NullPointerException("Null executionStartTime");
      }
      this.executionStartTime = executionStartTime;
      return this;
    }
    @Override
    public AnomalySource.Builder executionEndTime(DateTime executionEndTime) {
      if (executionEndTime == null) {
        throw new NullPointerException("Null executionEndTime");
      }
      this.executionEndTime = executionEndTime;
      return this;
    }
    @Override
    public AnomalySource.Builder dataStartTime(DateTime dataStartTime) {
      if (dataStartTime == null) {
        throw new NullPointerException("Null dataStartTime");
      }
      this.dataStartTime = dataStartTime;
      return this;
    }
    @Override
    public AnomalySource.Builder dataEndTime(DateTime dataEndTime) {
      if (dataEndTime == null) {
        throw new NullPointerException("Null dataEndTime");
      }
      this.dataEndTime = dataEndTime;
      return this;
    }
    /**
     * Optional like taskId, so null is accepted and overwrites any earlier value.
     */
    @Override
    public AnomalySource.Builder approximateAnomalyStartTime(DateTime approximateAnomalyStartTime) {
      this.approximateAnomalyStartTime = approximateAnomalyStartTime;
      return this;
    }
    @Override
    public AnomalySource.Builder anomalyGrade(double anomalyGrade) {
      this.anomalyGrade = anomalyGrade;
      set$0 |= (byte) 8;
      return this;
    }
    @Override
    public AnomalySource.Builder entity(Set<AnomalySource.Entity> entity) {
      if (entity == null) {
        throw new NullPointerException("Null entity");
      }
      this.entity = entity;
      return this;
    }
    @Override
    public AnomalySource.Builder featureData(Set<FeatureData> featureData) {
      if (featureData == null) {
        throw new NullPointerException("Null featureData");
      }
      this.featureData = featureData;
      return this;
    }
    @Override
    public AnomalySource build() {
      // 15 is 1|2|4|8, so the test passes only when all four primitive setters ran; with only
      // confidence and anomalyGrade set, set$0 is 9 and build fails.
      if (set$0 != 15
          || this.detectorId == null
          || this.modelId == null
          || this.executionStartTime == null
          || this.executionEndTime == null
          || this.dataStartTime == null
          || this.dataEndTime == null
          || this.entity == null
          || this.featureData == null) {
        // Lists each missing field in declaration order, testing bits for primitives and null for
        // objects. For set$0 = 9 with all objects set, the message is "Missing required
        // properties: schemaVersion anomalyScore".
        StringBuilder missing = new StringBuilder();
        if (this.detectorId == null) {
          missing.append(" detectorId");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" confidence");
        }
        if (this.modelId == null) {
          missing.append(" modelId");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" schemaVersion");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" anomalyScore");
        }
        if (this.executionStartTime == null) {
          missing.append(" executionStartTime");
        }
        if (this.executionEndTime == null) {
          missing.append(" executionEndTime");
        }
        if (this.dataStartTime == null) {
          missing.append(" dataStartTime");
        }
        if (this.dataEndTime == null) {
          missing.append(" dataEndTime");
        }
        if ((set$0 & 8) == 0) {
          missing.append(" anomalyGrade");
        }
        if (this.entity == null) {
          missing.append(" entity");
        }
        if (this.featureData == null) {
          missing.append(" featureData");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AnomalySource(
          this.detectorId,
          this.confidence,
          this.taskId,
          this.modelId,
          this.schemaVersion,
          this.anomalyScore,
          this.executionStartTime,
          this.executionEndTime,
          this.dataStartTime,
          this.dataEndTime,
          this.approximateAnomalyStartTime,
          this.anomalyGrade,
          this.entity,
          this.featureData);
    }
  }

}
