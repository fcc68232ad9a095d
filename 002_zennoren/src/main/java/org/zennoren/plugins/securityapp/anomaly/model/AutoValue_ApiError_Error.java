/*
 * Holds one error entry as an immutable value. A nested Builder collects the seven properties,
 * checks that type and reason are present, and passes them to the private constructor, which is
 * the only way an instance is made. Jackson reads the @JsonProperty names on the accessors, so the
 * JSON keys are root_cause, type, reason, index, index_uuid, resource.id and resource.type.
 * rootCauses holds further entries of the same abstract type, so one error can nest others. equals
 * and hashCode cover all seven properties and agree with each other because both treat a null
 * optional property the same way.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_ApiError_Error extends ApiError.Error {

  /**
   * Nested causes, or null when none were given; the list reference is kept exactly as passed to
   * the builder, without copying.
   */
  private final List<ApiError.Error> rootCauses;

  private final String type;

  private final String reason;

  private final String index;

  private final String indexUuid;

  private final String resourceId;

  private final String resourceType;

  /**
   * Only build() calls this, after it has confirmed that type and reason are non-null; the other
   * five arguments may be null.
   */
  private AutoValue_ApiError_Error(
      @Nullable List<ApiError.Error> rootCauses,
      String type,
      String reason,
      @Nullable String index,
      @Nullable String indexUuid,
      @Nullable String resourceId,
      @Nullable String resourceType) {
    this.rootCauses = rootCauses;
    this.type = type;
    this.reason = reason;
    this.index = index;
    this.indexUuid = indexUuid;
    this.resourceId = resourceId;
    this.resourceType = resourceType;
  }

  @JsonProperty(value = "root_cause")
  @Nullable
  @Override
  public List<ApiError.Error> rootCauses() {
    return rootCauses;
  }

  @JsonProperty(value = "type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty(value = "reason")
  @Override
  public String reason() {
    return reason;
  }

  @JsonProperty(value = "index")
  @Nullable
  @Override
  public String index() {
    return index;
  }

  @JsonProperty(value = "index_uuid")
  @Nullable
  @Override
  public String indexUuid() {
    return indexUuid;
  }

  /**
   * NON_NULL drops the resource.id key from serialized output when the value is null, while index
   * and index_uuid, which lack this annotation, are not omitted this way. The dotted name is one
   * literal key, not a nested object.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty(value = "resource.id")
  @Nullable
  @Override
  public String resourceId() {
    return resourceId;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty(value = "resource.type")
  @Nullable
  @Override
  public String resourceType() {
    return resourceType;
  }

  @Override
  public String toString() {
    return "Error{"
        + "rootCauses=" + rootCauses + ", "
        + "type=" + type + ", "
        + "reason=" + reason + ", "
        + "index=" + index + ", "
        + "indexUuid=" + indexUuid + ", "
        + "resourceId=" + resourceId + ", "
        + "resourceType=" + resourceType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any subclass of ApiError.Error and reads it through its accessors, so equality does
    // not depend on the concrete class. type and reason are compared directly because build()
    // never lets them be null.
    if (o instanceof ApiError.Error) {
      ApiError.Error that = (ApiError.Error) o;
      return (this.rootCauses == null ? that.rootCauses() == null : this.rootCauses.equals(that.rootCauses()))
          && this.type.equals(that.type())
          && this.reason.equals(that.reason())
          && (this.index == null ? that.index() == null : this.index.equals(that.index()))
          && (this.indexUuid == null ? that.indexUuid() == null : this.indexUuid.equals(that.indexUuid()))
          && (this.resourceId == null ? that.resourceId() == null : this.resourceId.equals(that.resourceId()))
          && (this.resourceType == null ? that.resourceType() == null : this.resourceType.equals(that.resourceType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in the next property, with null counting as 0, and
    // int overflow simply wraps. Objects that are equal under equals therefore get equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (rootCauses == null) ? 0 : rootCauses.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= reason.hashCode();
    h$ *= 1000003;
    h$ ^= (index == null) ? 0 : index.hashCode();
    h$ *= 1000003;
    h$ ^= (indexUuid == null) ? 0 : indexUuid.hashCode();
    h$ *= 1000003;
    h$ ^= (resourceId == null) ? 0 : resourceId.hashCode();
    h$ *= 1000003;
    h$ ^= (resourceType == null) ? 0 : resourceType.hashCode();
    return h$;
  }

  static final class Builder extends ApiError.Error.Builder {
    private List<ApiError.Error> rootCauses;
    private String type;
    private String reason;
    private String index;
    private String indexUuid;
    private String resourceId;
    private String resourceType;
    Builder() {
    }
    @Override
    public ApiError.Error.Builder rootCauses(List<ApiError.Error> rootCauses) {
      this.rootCauses = rootCauses;
      return this;
    }
    @Override
    public ApiError.Error.Builder type(String type) {
      // Rejects null at once with NullPointerException, so a required property cannot be cleared
      // by passing null after it was set.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ApiError.Error.Builder reason(String reason) {
      if (reason == null) {
        throw new NullPointerException("Null reason");
      }
      this.reason = reason;
      return this;
    }
    @Override
    public ApiError.Error.Builder index(String index) {
      this.index = index;
      return this;
    }
    @Override
    public ApiError.Error.Builder indexUuid(String indexUuid) {
      this.indexUuid = indexUuid;
      return this;
    }
    @Override
    public ApiError.Error.Builder resourceId(String resourceId) {
      this.resourceId = resourceId;
      return this;
    }
    @Override
    public ApiError.Error.Builder resourceType(String resourceType) {
      this.resourceType = resourceType;
      return this;
    }
    @Override
    public ApiError.Error build() {
      // Lists every missing required property, not just the first; with neither set, the message
      // is 'Missing required properties: type reason'.
      if (type == null
          || reason == null) {
        StringBuilder missing = new StringBuilder();
        if (type == null) {
          missing.append(" type");
        }
        if (reason == null) {
          missing.append(" reason");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ApiError_Error(
          this.rootCauses,
          this.type,
          this.reason,
          this.index,
          this.indexUuid,
          this.resourceId,
          this.resourceType);
    }
  }

}
