/*
 * Holds a detector profile as an immutable value in which only state is required and the ten other
 * properties may be null. The nested Builder stores whatever each setter receives, rejecting null
 * only for state, and build() throws IllegalStateException if state was never set, before passing
 * all eleven values to the private constructor. Jackson reads the @JsonProperty names on the
 * accessors; every optional property except init_progress also carries NON_NULL, so its key is
 * left out of serialized output when empty. equals and hashCode treat a null optional on both
 * sides as a match and as a hash contribution of 0.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_DetectorProfile extends DetectorProfile {

  private final String state;

  private final String error;

  /**
   * Kept by reference exactly as passed to models(); null when the builder was never given a list.
   */
  private final List<DetectorProfile.Model> models;

  /**
   * Boxed Integer, so an absent value is null rather than 0.
   */
  private final Integer singleSize;

  private final String coordinatingNode;

  private final Long totalSizeInBytes;

  private final Integer totalEntities;

  private final Integer activeEntities;

  /**
   * Typed as Object, so equals and hashCode for the whole profile rely on whatever equals and
   * hashCode the stored object provides.
   */
  private final Object adTask;

  private final Integer modelCount;

  private final DetectorProfile.InitProgress initProgress;

  /**
   * Called only from Builder.build(), which has already confirmed that state is non-null; every
   * other argument may be null.
   */
  private AutoValue_DetectorProfile(
      String state,
      @Nullable String error,
      @Nullable List<DetectorProfile.Model> models,
      @Nullable Integer singleSize,
      @Nullable String coordinatingNode,
      @Nullable Long totalSizeInBytes,
      @Nullable Integer totalEntities,
      @Nullable Integer activeEntities,
      @Nullable Object adTask,
      @Nullable Integer modelCount,
      @Nullable DetectorProfile.InitProgress initProgress) {
    this.state = state;
    this.error = error;
    this.models = models;
    this.singleSize = singleSize;
    this.coordinatingNode = coordinatingNode;
    this.totalSizeInBytes = totalSizeInBytes;
    this.totalEntities = totalEntities;
    this.activeEntities = activeEntities;
    this.adTask = adTask;
    this.modelCount = modelCount;
    this.initProgress = initProgress;
  }

  @JsonProperty(value = "state")
  @Override
  public String state() {
    return state;
  }

  /**
   * NON_NULL omits the error key when no error text was set.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty(value = "error")
  @Nullable
  @Override
  public String error() {
    return error;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty(value = "models")
  @Nullable
  @Override
  public List<DetectorProfile.Model> models() {
    return models;
  }

  /**
   * The accessor name singleSize maps to the JSON key shingle_size; the key comes from the
   * annotation, so renaming the method does not change it.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty(value = "shingle_size")
  @Nullable
  @Override
  public Integer singleSize() {
    return singleSize;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty(value = "coordinating_node")
  @Nullable
  @Override
  public String coordinatingNode() {
    return coordinatingNode;
  }

  /**
   * Long rather than Integer, so byte totals above Integer.MAX_VALUE (2147483647) fit.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty(value = "total_size_in_bytes")
  @Nullable
  @Override
  public Long totalSizeInBytes() {
    return totalSizeInBytes;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty(value = "total_entities")
  @Nullable
  @Override
  public Integer totalEntities() {
    return totalEntities;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty(value = "active_entities")
  @Nullable
  @Override
  public Integer activeEntities() {
    return activeEntities;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty(value = "ad_task")
  @Nullable
  @Override
  public Object adTask() {
    return adTask;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty(value = "model_count")
  @Nullable
  @Override
  public Integer modelCount() {
    return modelCount;
  }

  /**
   * Unlike the optional properties above, this one has no NON_NULL, so a null initProgress is left
   * to the mapper's default inclusion setting instead of being omitted by this property.
   */
  @JsonProperty(value = "init_progress")
  @Nullable
  @Override
  public DetectorProfile.InitProgress initProgress() {
    return initProgress;
  }

  @Override
  public String toString() {
    // Prints all eleven properties, with null optional ones shown as the text null.
    return "DetectorProfile{"
        + "state=" + state + ", "
        + "error=" + error + ", "
        + "models=" + models + ", "
        + "singleSize=" + singleSize + ", "
        + "coordinatingNode=" + coordinatingNode + ", "
        + "totalSizeInBytes=" + totalSizeInBytes + ", "
        + "totalEntities=" + totalEntities + ", "
        + "activeEntities=" + activeEntities + ", "
        + "adTask=" + adTask + ", "
        + "modelCount=" + modelCount + ", "
        + "initProgress=" + initProgress
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectorProfile) {
      DetectorProfile that = (DetectorProfile) o;
      // state is compared directly, since build() never leaves it null. Each optional property
      // matches when both sides are null or when its equals agrees, and the other side is read
      // through its accessors, so any DetectorProfile subclass can be equal.
      return this.state.equals(that.state())
          && (this.error == null ? that.error() == null : this.error.equals(that.error()))
          && (this.models == null ? that.models() == null : this.models.equals(that.models()))
          && (this.singleSize == null ? that.singleSize() == null : this.singleSize.equals(that.singleSize()))
          && (this.coordinatingNode == null ? that.coordinatingNode() == null : this.coordinatingNode.equals(that.coordinatingNode()))
          && (this.totalSizeInBytes == null ? that.totalSizeInBytes() == null : this.totalSizeInBytes.equals(that.totalSizeInBytes()))
          && (this.totalEntities == null ? that.totalEntities() == null : this.totalEntities.equals(that.totalEntities()))
          && (this.activeEntities == null ? that.activeEntities() == null : this.activeEntities.equals(that.activeEntities()))
          && (this.adTask == null ? that.adTask() == null : this.adTask.equals(that.adTask()))
          && (this.modelCount == null ? that.modelCount() == null : this.modelCount.equals(that.modelCount()))
          && (this.initProgress == null ? that.initProgress() == null : this.initProgress.equals(that.initProgress()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Eleven rounds of multiplying by 1000003 and then XORing, in declaration order; a null
    // optional contributes 0, so two profiles that set only the same state hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= state.hashCode();
    h$ *= 1000003;
    h$ ^= (error == null) ? 0 : error.hashCode();
    h$ *= 1000003;
    h$ ^= (models == null) ? 0 : models.hashCode();
    h$ *= 1000003;
    h$ ^= (singleSize == null) ? 0 : singleSize.hashCode();
    h$ *= 1000003;
    h$ ^= (coordinatingNode == null) ? 0 : coordinatingNode.hashCode();
    h$ *= 1000003;
    h$ ^= (totalSizeInBytes == null) ? 0 : totalSizeInBytes.hashCode();
    h$ *= 1000003;
    h$ ^= (totalEntities == null) ? 0 : totalEntities.hashCode();
    h$ *= 1000003;
    h$ ^= (activeEntities == null) ? 0 : activeEntities.hashCode();
    h$ *= 1000003;
    h$ ^= (adTask == null) ? 0 : adTask.hashCode();
    h$ *= 1000003;
    h$ ^= (modelCount == null) ? 0 : modelCount.hashCode();
    h$ *= 1000003;
    h$ ^= (initProgress == null) ? 0 : initProgress.hashCode();
    return h$;
  }

  /**
   * Fields start null; only state must be filled before build(), and setters may be called in any
   * order or repeated, with the last call winning.
   */
  static final class Builder extends DetectorProfile.Builder {
    private String state;
    private String error;
    private List<DetectorProfile.Model> models;
    private Integer singleSize;
    private String coordinatingNode;
    private Long totalSizeInBytes;
    private Integer totalEntities;
    private Integer activeEntities;
    private Object adTask;
    private Integer modelCount;
    private DetectorProfile.InitProgress initProgress;
    Builder() {
    }
    @Override
    public DetectorProfile.Builder state(String state) {
      // state is the only setter that throws on null; passing null to any other setter just clears
      // that property.
      if (state == null) {
        throw new NullPointerException("Null state");
      }
      this.state = state;
      return this;
    }
    @Override
    public DetectorProfile.Builder error(String error) {
      this.error = error;
      return this;
    }
    @Override
    public DetectorProfile.Builder models(List<DetectorProfile.Model> models) {
      this.models = models;
      return this;
    }
    @Override
    public DetectorProfile.Builder singleSize(Integer singleSize) {
      this.singleSize = singleSize;
      return this;
    }
    @Override
    public DetectorProfile.Builder coordinatingNode(String coordinatingNode) {
      this.coordinatingNode = coordinatingNode;
      return this;
    }
    @Override
    public DetectorProfile.Builder totalSizeInBytes(Long totalSizeInBytes) {
      this.totalSizeInBytes = totalSizeInBytes;
      return this;
    }
    @Override
    public DetectorProfile.Builder totalEntities(Integer totalEntities) {
      this.totalEntities = totalEntities;
      return this;
    }
    @Override
    public DetectorProfile.Builder activeEntities(Integer activeEntities) {
      this.activeEntities = activeEntities;
      return this;
    }
    @Override
    public DetectorProfile.Builder adTask(Object adTask) {
      this.adTask = adTask;
      return this;
    }
    @Override
    public DetectorProfile.Builder modelCount(Integer modelCount) {
      this.modelCount = modelCount;
      return this;
    }
    @Override
    public DetectorProfile.Builder initProgress(DetectorProfile.InitProgress initProgress) {
      this.initProgress = initProgress;
      return this;
    }
    @Override
    public DetectorProfile build() {
      // With one required property, the message is always 'Missing required properties: state'.
      if (state == null) {
        String missing = " state";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // All optional values pass through unchanged, so a property the builder never received
      // becomes null in the profile.
      return new AutoValue_DetectorProfile(
          this.state,
          this.error,
          this.models,
          this.singleSize,
          this.coordinatingNode,
          this.totalSizeInBytes,
          this.totalEntities,
          this.activeEntities,
          this.adTask,
          this.modelCount,
          this.initProgress);
    }
  }

}
