/*
 * An immutable value for a create or update input request, holding a title, a configuration map
 * and a type, all required non-null. Values are made through the nested Builder; toBuilder copies
 * an existing value into a new Builder so single fields can be changed and rebuilt. Jackson
 * exposes the three accessors as "title", "configuration" and "type". Equality and the hash code
 * take all three fields in that order.
 */
package org.zennoren.plugins.forwarder.rest.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

final class AutoValue_CreateForwarderInputRequest extends CreateForwarderInputRequest {

  private final String title;

  private final Map<String, Object> configuration;

  private final String type;

  /**
   * No null checks here, since build only reaches this constructor once all three fields are set.
   */
  private AutoValue_CreateForwarderInputRequest(
      String title,
      Map<String, Object> configuration,
      String type) {
    this.title = title;
    // The map is stored as given, not copied. Later changes to the caller's map therefore show
    // through configuration(), equals and hashCode.
    this.configuration = configuration;
    this.type = type;
  }

  @JsonProperty(value = "title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty(value = "configuration")
  @Override
  public Map<String, Object> configuration() {
    return configuration;
  }

  @JsonProperty(value = "type")
  @Override
  public String type() {
    return type;
  }

  @Override
  public String toString() {
    return "CreateForwarderInputRequest{"
        + "title=" + title + ", "
        + "configuration=" + configuration + ", "
        + "type=" + type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CreateForwarderInputRequest) {
      CreateForwarderInputRequest that = (CreateForwarderInputRequest) o;
      // Map equality compares entries regardless of iteration order. The other side is read
      // through its accessors, so any CreateForwarderInputRequest implementation can compare
      // equal.
      return this.title.equals(that.title())
          && this.configuration.equals(that.configuration())
          && this.type.equals(that.type());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 (wrapping on overflow) and xoring its
    // hash. With hashes t, c and y the result is ((((1000003 ^ t) * 1000003) ^ c) * 1000003) ^ y.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= configuration.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    return h$;
  }

  @Override
  public CreateForwarderInputRequest.Builder toBuilder() {
    // The new Builder starts from this value's fields; changing it and calling build yields a new
    // value and leaves this one unchanged.
    return new AutoValue_CreateForwarderInputRequest.Builder(this);
  }

  static final class Builder extends CreateForwarderInputRequest.Builder {
    private String title;
    private Map<String, Object> configuration;
    private String type;
    Builder() {
    }
    /**
     * All three fields are read from a built value, so they are non-null and build succeeds
     * without further setter calls.
     */
    private Builder(CreateForwarderInputRequest source) {
      this.title = source.title();
      this.configuration = source.configuration();
      this.type = source.type();
    }
    @Override
    public CreateForwarderInputRequest.Builder title(String title) {
      // Rejecting null in the setters means a field can only be missing at build time if its
      // setter was never called.
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public CreateForwarderInputRequest.Builder configuration(Map<String, Object> configuration) {
      if (configuration == null) {
        throw new NullPointerException("Null configuration");
      }
      this.configuration = configuration;
      return this;
    }
    @Override
    public CreateForwarderInputRequest.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public CreateForwarderInputRequest build() {
      // All missing properties are reported together. Setting only the title gives "Missing
      // required properties: configuration type".
      if (this.title == null
          || this.configuration == null
          || this.type == null) {
        StringBuilder missing = new StringBuilder();
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.configuration == null) {
          missing.append(" configuration");
        }
        if (this.type == null) {
          missing.append(" type");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CreateForwarderInputRequest(
          this.title,
          this.configuration,
          this.type);
    }
  }

}
