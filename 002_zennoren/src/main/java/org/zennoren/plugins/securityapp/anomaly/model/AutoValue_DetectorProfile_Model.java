/*
 * Implements DetectorProfile.Model as an immutable value. It holds a model id, a size in bytes as
 * a Long, a node id, and an optional list of string-keyed maps under "entity". The setters for the
 * three required properties throw NullPointerException on null, and build() throws
 * IllegalStateException if any of them was never set. Only entity accepts null, and it is then
 * left out of the JSON output. Equality and hashing cover all four properties.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;

final class AutoValue_DetectorProfile_Model extends DetectorProfile.Model {

  private final String modelId;

  private final Long modelSizeInBytes;

  private final String nodeId;

  /**
   * The list and its maps are stored exactly as passed, with no copy made here. A caller that
   * keeps and later changes them also changes what this value's entity(), equals and hashCode see.
   */
  @Nullable
  private final List<Map<String, Object>> entity;

  private AutoValue_DetectorProfile_Model(
      String modelId,
      Long modelSizeInBytes,
      String nodeId,
      @Nullable List<Map<String, Object>> entity) {
    this.modelId = modelId;
    this.modelSizeInBytes = modelSizeInBytes;
    this.nodeId = nodeId;
    this.entity = entity;
  }

  @JsonProperty("model_id")
  @Override
  public String modelId() {
    return modelId;
  }

  @JsonProperty("model_size_in_bytes")
  @Override
  public Long modelSizeInBytes() {
    return modelSizeInBytes;
  }

  @JsonProperty("node_id")
  @Override
  public String nodeId() {
    return nodeId;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("entity")
  @Nullable
  @Override
  public List<Map<String, Object>> entity() {
    return entity;
  }

  @Override
  public String toString() {
    return "Model{"
        + "modelId=" + modelId + ", "
        + "modelSizeInBytes=" + modelSizeInBytes + ", "
        + "nodeId=" + nodeId + ", "
        + "entity=" + entity
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectorProfile.Model) {
      DetectorProfile.Model that = (DetectorProfile.Model) o;
      // modelSizeInBytes is compared with Long.equals. Entity lists compare element by element, in
      // order, through List.equals, and null matches only null.
      return this.modelId.equals(that.modelId())
          && this.modelSizeInBytes.equals(that.modelSizeInBytes())
          && this.nodeId.equals(that.nodeId())
          && (this.entity == null ? that.entity() == null : this.entity.equals(that.entity()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= modelId.hashCode();
    h$ *= 1000003;
    h$ ^= modelSizeInBytes.hashCode();
    h$ *= 1000003;
    h$ ^= nodeId.hashCode();
    h$ *= 1000003;
    // A null entity adds 0, while an empty list adds its hashCode of 1. Two models differing only
    // in null versus empty entity therefore hash differently, and they are also unequal.
    h$ ^= (entity == null) ? 0 : entity.hashCode();
    return h$;
  }

  static final class Builder extends DetectorProfile.Model.Builder {
    private String modelId;
    private Long modelSizeInBytes;
    private String nodeId;
    private List<Map<String, Object>> entity;
    Builder() {
    }
    @Override
    public DetectorProfile.Model.Builder modelId(String modelId) {
      if (modelId == null) {
        throw new NullPointerException("Null modelId");
      }
      this.modelId = modelId;
      return this;
    }
    @Override
    public DetectorProfile.Model.Builder modelSizeInBytes(Long modelSizeInBytes) {
      if (modelSizeInBytes == null) {
        throw new NullPointerException("Null modelSizeInBytes");
      }
      this.modelSizeInBytes = modelSizeInBytes;
      return this;
    }
    @Override
    public DetectorProfile.Model.Builder nodeId(String nodeId) {
      if (nodeId == null) {
        throw new NullPointerException("Null nodeId");
      }
      this.nodeId = nodeId;
      return this;
    }
    @Override
    public DetectorProfile.Model.Builder entity(List<Map<String, Object>> entity) {
      this.entity = entity;
      return this;
    }
    @Override
    public DetectorProfile.Model build() {
      // With modelId and nodeId unset, the message is "Missing required properties: modelId
      // nodeId".
      if (this.modelId == null
          || this.modelSizeInBytes == null
          || this.nodeId == null) {
        StringBuilder missing = new StringBuilder();
        if (this.modelId == null) {
          missing.append(" modelId");
        }
        if (this.modelSizeInBytes == null) {
          missing.append(" modelSizeInBytes");
        }
        if (this.nodeId == null) {
          missing.append(" nodeId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DetectorProfile_Model(
          this.modelId,
          this.modelSizeInBytes,
          this.nodeId,
          this.entity);
    }
  }

}
