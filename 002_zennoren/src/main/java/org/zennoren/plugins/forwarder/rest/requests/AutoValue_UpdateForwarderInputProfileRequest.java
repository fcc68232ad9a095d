/*
 * An immutable value for an update-profile request with a required title and description. Values
 * come only from the nested Builder, whose setters reject null and whose build names every
 * property left unset. Jackson reads the accessors as "title" and "description". Equality and the
 * hash code use both fields.
 */
package org.zennoren.plugins.forwarder.rest.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_UpdateForwarderInputProfileRequest extends UpdateForwarderInputProfileRequest {

  private final String title;

  private final String description;

  /**
   * No null checks are needed because build only calls this constructor after confirming both
   * fields are set.
   */
  private AutoValue_UpdateForwarderInputProfileRequest(
      String title,
      String description) {
    this.title = title;
    this.description = description;
  }

  @JsonProperty(value = "title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty(value = "description")
  @Override
  public String description() {
    return description;
  }

  @Override
  public String toString() {
    return "UpdateForwarderInputProfileRequest{"
        + "title=" + title + ", "
        + "description=" + description
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UpdateForwarderInputProfileRequest) {
      UpdateForwarderInputProfileRequest that = (UpdateForwarderInputProfileRequest) o;
      // Both strings are compared through the other object's accessors, so any
      // UpdateForwarderInputProfileRequest with equal title and description is equal.
      return this.title.equals(that.title())
          && this.description.equals(that.description());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash starts at 1 and, for each field in order, multiplies by 1000003 (wrapping on
    // overflow) and xors in the field's hash, giving ((1000003 ^ t) * 1000003) ^ d.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    return h$;
  }

  static final class Builder extends UpdateForwarderInputProfileRequest.Builder {
    private String title;
    private String description;
    Builder() {
    }
    @Override
    public UpdateForwarderInputProfileRequest.Builder title(String title) {
      // Null is refused here, so at build time a null field always means its setter was never
      // called.
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public UpdateForwarderInputProfileRequest.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public UpdateForwarderInputProfileRequest build() {
      // Each missing property is appended to one message. With only the description set, build
      // throws "Missing required properties: title".
      if (this.title == null
          || this.description == null) {
        StringBuilder missing = new StringBuilder();
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.description == null) {
          missing.append(" description");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UpdateForwarderInputProfileRequest(
          this.title,
          this.description);
    }
  }

}
