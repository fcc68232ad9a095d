/*
 * Immutable value holding a forwarder-creation request, serialised by Jackson through the
 * annotated accessors and assembled through the nested Builder. The Builder starts the three
 * Optional fields at Optional.empty() and leaves title and nodeId unset, rejects null in every
 * setter, and build() refuses to construct until both required fields are set. equals and hashCode
 * cover all five fields, so two requests match only when every field is equal, including whether
 * each Optional is present.
 */
package org.zennoren.plugins.forwarder.rest.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

final class AutoValue_CreateForwarderRequest extends CreateForwarderRequest {

  private final String title;

  private final Optional<String> description;

  private final String nodeId;

  private final Optional<String> hostname;

  private final Optional<String> inputProfileId;

  private AutoValue_CreateForwarderRequest(
      String title,
      Optional<String> description,
      String nodeId,
      Optional<String> hostname,
      Optional<String> inputProfileId) {
    this.title = title;
    this.description = description;
    this.nodeId = nodeId;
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

  @JsonProperty(value = "node_id")
  @Override
  public String nodeId() {
    return nodeId;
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
    return "CreateForwarderRequest{"
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "nodeId=" + nodeId + ", "
        + "hostname=" + hostname + ", "
        + "inputProfileId=" + inputProfileId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any CreateForwarderRequest, not only this class, and reads the other side through
    // its accessors; this side's fields cannot be null because the builder rejects null and checks
    // the required ones.
    if (o instanceof CreateForwarderRequest) {
      CreateForwarderRequest that = (CreateForwarderRequest) o;
      return (this.title.equals(that.title()))
           && (this.description.equals(that.description()))
           && (this.nodeId.equals(that.nodeId()))
           && (this.hostname.equals(that.hostname()))
           && (this.inputProfileId.equals(that.inputProfileId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each round multiplies by 1000003 and then XORs in one field's hash, letting int overflow
    // wrap; a title hashing to 97 gives 1000003 ^ 97 = 999970 after the first round. Because of
    // the order of rounds, swapping two field values can change the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.title.hashCode();
    h$ *= 1000003;
    h$ ^= this.description.hashCode();
    h$ *= 1000003;
    h$ ^= this.nodeId.hashCode();
    h$ *= 1000003;
    h$ ^= this.hostname.hashCode();
    h$ *= 1000003;
    h$ ^= this.inputProfileId.hashCode();
    return h$;
  }

  static final class Builder extends CreateForwarderRequest.Builder {
    private String title;
    /**
     * The Optional fields default to empty, so a request that never sets them still builds; title
     * and nodeId have no default and must be set.
     */
    private Optional<String> description = Optional.empty();
    private String nodeId;
    private Optional<String> hostname = Optional.empty();
    private Optional<String> inputProfileId = Optional.empty();
    Builder() {
    }
    @Override
    public CreateForwarderRequest.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public CreateForwarderRequest.Builder description(Optional<String> description) {
      // Absence is expressed with Optional.empty(), never null; a null here throws before any
      // field changes.
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public CreateForwarderRequest.Builder nodeId(String nodeId) {
      if (nodeId == null) {
        throw new NullPointerException("Null nodeId");
      }
      this.nodeId = nodeId;
      return this;
    }
    @Override
    public CreateForwarderRequest.Builder hostname(Optional<String> hostname) {
      if (hostname == null) {
        throw new NullPointerException("Null hostname");
      }
      this.hostname = hostname;
      return this;
    }
    @Override
    public CreateForwarderRequest.Builder inputProfileId(Optional<String> inputProfileId) {
      if (inputProfileId == null) {
        throw new NullPointerException("Null inputProfileId");
      }
      this.inputProfileId = inputProfileId;
      return this;
    }
    @Override
    public CreateForwarderRequest build() {
      // Collects every missing required field before throwing; with neither set the message reads
      // "Missing required properties: title nodeId".
      if (title == null
          || nodeId == null) {
        StringBuilder missing = new StringBuilder();
        if (title == null) {
          missing.append(" title");
        }
        if (nodeId == null) {
          missing.append(" nodeId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CreateForwarderRequest(
          this.title,
          this.description,
          this.nodeId,
          this.hostname,
          this.inputProfileId);
    }
  }

}
