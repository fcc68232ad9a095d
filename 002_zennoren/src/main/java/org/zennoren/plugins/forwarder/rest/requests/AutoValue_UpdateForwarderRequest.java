/*
 * Immutable value holding a forwarder-update request with a required title and three Optional
 * fields, read through Jackson-annotated accessors and assembled by the nested Builder. Unlike the
 * create request it has no node id, so build() checks the title alone. Setters reject null, the
 * Optional fields start empty, and equals and hashCode compare all four fields.
 */
package org.zennoren.plugins.forwarder.rest.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

final class AutoValue_UpdateForwarderRequest extends UpdateForwarderRequest {

  private final String title;

  private final Optional<String> description;

  private final Optional<String> hostname;

  private final Optional<String> inputProfileId;

  private AutoValue_UpdateForwarderRequest(
      String title,
      Optional<String> description,
      Optional<String> hostname,
      Optional<String> inputProfileId) {
    this.title = title;
    this.description = description;
    this.hostname = hostname;
    this.inputProfileId = inputProfileId;
  }

  @JsonProperty(value = "title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty(value = "description")
  @Override
  public Optional<String> description() {
    return description;
  }

  @JsonProperty(value = "hostname")
  @Override
  public Optional<String> hostname() {
    return hostname;
  }

  @JsonProperty(value = "input_profile_id")
  @Override
  public Optional<String> inputProfileId() {
    return inputProfileId;
  }

  @Override
  public String toString() {
    return "UpdateForwarderRequest{"
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "hostname=" + hostname + ", "
        + "inputProfileId=" + inputProfileId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any UpdateForwarderRequest through its accessors, field by field; an empty Optional
    // never equals a present one.
    if (o instanceof UpdateForwarderRequest) {
      UpdateForwarderRequest that = (UpdateForwarderRequest) o;
      return (this.title.equals(that.title()))
           && (this.description.equals(that.description()))
           && (this.hostname.equals(that.hostname()))
           && (this.inputProfileId.equals(that.inputProfileId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same mixing as the create request over four fields: for each field, multiply by 1000003 and
    // then XOR in the field's hash, with int overflow wrapping. A title hashing to 97 yields
    // 999970 after the first round.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.title.hashCode();
    h$ *= 1000003;
    h$ ^= this.description.hashCode();
    h$ *= 1000003;
    h$ ^= this.hostname.hashCode();
    h$ *= 1000003;
    h$ ^= this.inputProfileId.hashCode();
    return h$;
  }

  static final class Builder extends UpdateForwarderRequest.Builder {
    private String title;
    /**
     * Starting these at empty lets a body that carries only a title build successfully.
     */
    private Optional<String> description = Optional.empty();
    private Optional<String> hostname = Optional.empty();
    private Optional<String> inputProfileId = Optional.empty();
    Builder() {
    }
    @Override
    public UpdateForwarderRequest.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public UpdateForwarderRequest.Builder description(Optional<String> description) {
      // Rejects null so that the Optional fields stay non-null; callers pass Optional.empty() to
      // leave a value out.
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public UpdateForwarderRequest.Builder hostname(Optional<String> hostname) {
      if (hostname == null) {
        throw new NullPointerException("Null hostname");
      }
      this.hostname = hostname;
      return this;
    }
    @Override
    public UpdateForwarderRequest.Builder inputProfileId(Optional<String> inputProfileId) {
      if (inputProfileId == null) {
        throw new NullPointerException("Null inputProfileId");
      }
      this.inputProfileId = inputProfileId;
      return this;
    }
    @Override
    public UpdateForwarderRequest build() {
      // With title unset the message is "Missing required properties: title".
      if (title == null) {
        String missing = " title";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UpdateForwarderRequest(
          this.title,
          this.description,
          this.hostname,
          this.inputProfileId);
    }
  }

}
