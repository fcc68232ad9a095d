/*
 * An immutable value for a create-profile request, carrying a title and a description that are
 * both required to be non-null. Instances come only from the nested Builder, which rejects null in
 * each setter and reports every unset property at build time. Jackson reads the two accessors
 * under the names "title" and "description". Equality and the hash code cover both fields.
 */
package org.zennoren.plugins.forwarder.rest.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_CreateForwarderInputProfileRequest extends CreateForwarderInputProfileRequest {

  private final String title;

  private final String description;

  /**
   * The constructor does no null checks because build only calls it once both fields are known to
   * be set.
   */
  private AutoValue_CreateForwarderInputProfileRequest(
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
    return "CreateForwarderInputProfileRequest{"
        + "title=" + title + ", "
        + "description=" + description
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CreateForwarderInputProfileRequest) {
      CreateForwarderInputProfileRequest that = (CreateForwarderInputProfileRequest) o;
      // The other side is read through its accessors, so equality holds against any
      // CreateForwarderInputProfileRequest with equal strings, not only this class.
      return this.title.equals(that.title())
          && this.description.equals(that.description());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash multiplies by 1000003 and xors in each field in a fixed order, with int overflow
    // wrapping. With title hash t and description hash d, the result is ((1000003 ^ t) * 1000003)
    // ^ d.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    return h$;
  }

  static final class Builder extends CreateForwarderInputProfileRequest.Builder {
    private String title;
    private String description;
    Builder() {
    }
    @Override
    public CreateForwarderInputProfileRequest.Builder title(String title) {
      // Because setters refuse null, a field is still null at build time only if its setter was
      // never called.
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public CreateForwarderInputProfileRequest.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public CreateForwarderInputProfileRequest build() {
      // Every absent property is listed in a single message. Calling neither setter gives "Missing
      // required properties: title description".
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
      return new AutoValue_CreateForwarderInputProfileRequest(
          this.title,
          this.description);
    }
  }

}
