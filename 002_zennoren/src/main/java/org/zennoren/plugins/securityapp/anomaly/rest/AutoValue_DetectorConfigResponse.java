/*
 * Immutable REST value for a detector's id, name, description, optional status and enabled flag,
 * made only through the nested Builder. The setters for id, name and description reject null,
 * status may stay null, and the primitive enabled flag is tracked by a bit in set$0 because a
 * boolean has no null to mark it unset. build() checks all four required values and names every
 * missing one in a single exception. equals and hashCode treat status as nullable and the other
 * fields as always present.
 */
package org.zennoren.plugins.securityapp.anomaly.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

final class AutoValue_DetectorConfigResponse extends DetectorConfigResponse {

  private final String id;

  private final String name;

  private final String description;

  /**
   * The only field allowed to be null, so equals, hashCode and toString each guard it.
   */
  @Nullable
  private final String status;

  private final boolean enabled;

  /**
   * Reached only from build(), after the required fields are checked, so it stores the values
   * without checks.
   */
  private AutoValue_DetectorConfigResponse(
      String id,
      String name,
      String description,
      @Nullable String status,
      boolean enabled) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.status = status;
    this.enabled = enabled;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("description")
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("status")
  @Nullable
  @Override
  public String status() {
    return status;
  }

  @JsonProperty("enabled")
  @Override
  public boolean enabled() {
    return enabled;
  }

  @Override
  public String toString() {
    return "DetectorConfigResponse{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "description=" + description + ", "
        + "status=" + status + ", "
        + "enabled=" + enabled
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectorConfigResponse) {
      DetectorConfigResponse that = (DetectorConfigResponse) o;
      // status is compared null-safely: two nulls are equal, and null against a value is unequal.
      return this.id.equals(that.id())
          && this.name.equals(that.name())
          && this.description.equals(that.description())
          && (this.status == null ? that.status() == null : this.status.equals(that.status()))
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
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= (status == null) ? 0 : status.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so the flag hashes
    // as a Boolean would.
    h$ ^= enabled ? 1231 : 1237;
    return h$;
  }

  static final class Builder extends DetectorConfigResponse.Builder {
    private String id;
    private String name;
    private String description;
    private String status;
    private boolean enabled;
    /**
     * Bit 0 is set once enabled(...) has been called; without it, build() could not tell an
     * explicit false from a flag never set.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public DetectorConfigResponse.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public DetectorConfigResponse.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public DetectorConfigResponse.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    /**
     * No null check, so calling status(null) clears a status set earlier.
     */
    @Override
    public DetectorConfigResponse.Builder status(String status) {
      this.status = status;
      return this;
    }
    @Override
    public DetectorConfigResponse.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      // OR-ing keeps the bit set if enabled(...) is called more than once.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public DetectorConfigResponse build() {
      // Only bit 0 is ever used, so set$0 != 1 means enabled was never set.
      if (set$0 != 1
          || this.id == null
          || this.name == null
          || this.description == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.description == null) {
          missing.append(" description");
        }
        // With id set and nothing else, the message is "Missing required properties: name
        // description enabled".
        if ((set$0 & 1) == 0) {
          missing.append(" enabled");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DetectorConfigResponse(
          this.id,
          this.name,
          this.description,
          this.status,
          this.enabled);
    }
  }

}
