/*
 * Immutable value type holding a detector id and an enabled flag, with equality, hashing and
 * toString all based on those two fields. Instances come only from the nested Builder. Its build()
 * refuses to create an object until id is non-null and enabled has been set explicitly. Because a
 * primitive boolean cannot show whether it was ever assigned, a bit in set$0 records that enabled
 * was set.
 */
package org.zennoren.plugins.securityapp.anomaly.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_DetectorConfigUpdateRequest extends DetectorConfigUpdateRequest {

  private final String id;

  private final boolean enabled;

  private AutoValue_DetectorConfigUpdateRequest(
      String id,
      boolean enabled) {
    this.id = id;
    this.enabled = enabled;
  }

  @Override
  @JsonProperty("id")
  public String id() {
    return id;
  }

  @Override
  @JsonProperty("enabled")
  public boolean enabled() {
    return enabled;
  }

  @Override
  public String toString() {
    return "DetectorConfigUpdateRequest{"
        + "id=" + id
        + ", enabled=" + enabled
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectorConfigUpdateRequest) {
      DetectorConfigUpdateRequest that = (DetectorConfigUpdateRequest) o;
      // Any DetectorConfigUpdateRequest is compared through its accessors, so equality is by value
      // and does not depend on the concrete class.
      return this.id.equals(that.id())
          && this.enabled == that.enabled();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    // These are the same constants Boolean.hashCode uses, so the result is ((1 * 1000003) ^
    // id.hashCode()) * 1000003, then XORed with 1231 for true or 1237 for false.
    h$ ^= enabled ? 1231 : 1237;
    return h$;
  }

  static final class Builder extends DetectorConfigUpdateRequest.Builder {
    private String id;
    private boolean enabled;
    /**
     * Bit 0 is set once enabled() has been called, even when it is called with false.
     */
    private byte set$0;

    @Override
    public DetectorConfigUpdateRequest.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }

    @Override
    public DetectorConfigUpdateRequest.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public DetectorConfigUpdateRequest build() {
      // A builder given enabled but no id fails with "Missing required properties: id". A builder
      // given neither lists both names: " id enabled".
      if (set$0 != 1 || this.id == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" enabled");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DetectorConfigUpdateRequest(
          this.id,
          this.enabled);
    }
  }

}
