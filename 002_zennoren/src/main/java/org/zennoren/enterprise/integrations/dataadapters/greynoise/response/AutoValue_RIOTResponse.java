/*
 * Holds one immutable, Jackson-serializable RIOTResponse value with a required ip and riot flag
 * plus eight optional string properties, and the Builder that assembles it. Callers set properties
 * on Builder in any order, then build() checks that the required ones were supplied and passes
 * every value to the private constructor. Equality and hashing cover all ten properties, so two
 * instances with the same values are interchangeable as map keys or set members. Nothing changes
 * after construction; the getters only return stored fields.
 */
package org.zennoren.enterprise.integrations.dataadapters.greynoise.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

/**
 * Only Builder.build can create an instance, because the constructor is private, so every instance
 * has passed the required-property check.
 */
final class AutoValue_RIOTResponse extends RIOTResponse {

  /**
   * Never null: Builder.ip rejects null and build() refuses to run while ip is unset, which lets
   * equals and hashCode dereference it directly.
   */
  private final String ip;

  private final boolean riot;

  @Nullable
  private final String category;

  @Nullable
  private final String name;

  @Nullable
  private final String description;

  @Nullable
  private final String explanation;

  @Nullable
  private final String lastUpdated;

  @Nullable
  private final String logoUrl;

  @Nullable
  private final String reference;

  @Nullable
  private final String trustLevel;

  /**
   * Stores each argument as given, with no validation, because build() has already checked the
   * required values.
   */
  private AutoValue_RIOTResponse(
      String ip,
      boolean riot,
      @Nullable String category,
      @Nullable String name,
      @Nullable String description,
      @Nullable String explanation,
      @Nullable String lastUpdated,
      @Nullable String logoUrl,
      @Nullable String reference,
      @Nullable String trustLevel) {
    this.ip = ip;
    this.riot = riot;
    this.category = category;
    this.name = name;
    this.description = description;
    this.explanation = explanation;
    this.lastUpdated = lastUpdated;
    this.logoUrl = logoUrl;
    this.reference = reference;
    this.trustLevel = trustLevel;
  }

  @JsonProperty("ip")
  @Override
  public String ip() {
    return ip;
  }

  @JsonProperty("riot")
  @Override
  public boolean riot() {
    return riot;
  }

  @JsonProperty("category")
  @Override
  @Nullable
  public String category() {
    return category;
  }

  @JsonProperty("name")
  @Override
  @Nullable
  public String name() {
    return name;
  }

  @JsonProperty("description")
  @Override
  @Nullable
  public String description() {
    return description;
  }

  @JsonProperty("explanation")
  @Override
  @Nullable
  public String explanation() {
    return explanation;
  }

  /**
   * Serialized JSON keys use snake case (last_updated, logo_url, trust_level), while the Java
   * accessors use camel case.
   */
  @JsonProperty("last_updated")
  @Override
  @Nullable
  public String lastUpdated() {
    return lastUpdated;
  }

  @JsonProperty("logo_url")
  @Override
  @Nullable
  public String logoUrl() {
    return logoUrl;
  }

  @JsonProperty("reference")
  @Override
  @Nullable
  public String reference() {
    return reference;
  }

  @JsonProperty("trust_level")
  @Override
  @Nullable
  public String trustLevel() {
    return trustLevel;
  }

  @Override
  public String toString() {
    return "RIOTResponse{"
        + "ip=" + ip + ", "
        + "riot=" + riot + ", "
        + "category=" + category + ", "
        + "name=" + name + ", "
        + "description=" + description + ", "
        + "explanation=" + explanation + ", "
        + "lastUpdated=" + lastUpdated + ", "
        + "logoUrl=" + logoUrl + ", "
        + "reference=" + reference + ", "
        + "trustLevel=" + trustLevel
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any RIOTResponse, not only this class, and compares through the other object's
    // accessors.
    if (o instanceof RIOTResponse) {
      RIOTResponse that = (RIOTResponse) o;
      // Optional fields use a null-aware comparison: two nulls match, and a null never matches a
      // non-null value.
      return this.ip.equals(that.ip())
          && this.riot == that.riot()
          && (this.category == null ? that.category() == null : this.category.equals(that.category()))
          && (this.name == null ? that.name() == null : this.name.equals(that.name()))
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && (this.explanation == null ? that.explanation() == null : this.explanation.equals(that.explanation()))
          && (this.lastUpdated == null ? that.lastUpdated() == null : this.lastUpdated.equals(that.lastUpdated()))
          && (this.logoUrl == null ? that.logoUrl() == null : this.logoUrl.equals(that.logoUrl()))
          && (this.reference == null ? that.reference() == null : this.reference.equals(that.reference()))
          && (this.trustLevel == null ? that.trustLevel() == null : this.trustLevel.equals(that.trustLevel()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each property multiplies by 1000003 and XORs in that property's hash,
    // in declaration order, with int overflow simply wrapping around.
    int h = 1;
    h *= 1000003;
    h ^= this.ip.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so riot hashes the
    // same as a boxed Boolean would.
    h ^= this.riot ? 1231 : 1237;
    h *= 1000003;
    h ^= (category == null) ? 0 : this.category.hashCode();
    h *= 1000003;
    h ^= (name == null) ? 0 : this.name.hashCode();
    h *= 1000003;
    h ^= (description == null) ? 0 : this.description.hashCode();
    h *= 1000003;
    h ^= (explanation == null) ? 0 : this.explanation.hashCode();
    h *= 1000003;
    h ^= (lastUpdated == null) ? 0 : this.lastUpdated.hashCode();
    h *= 1000003;
    h ^= (logoUrl == null) ? 0 : this.logoUrl.hashCode();
    h *= 1000003;
    h ^= (reference == null) ? 0 : this.reference.hashCode();
    h *= 1000003;
    h ^= (trustLevel == null) ? 0 : this.trustLevel.hashCode();
    return h;
  }

  static final class Builder extends RIOTResponse.Builder {
    private String ip;
    private boolean riot;
    private String category;
    private String name;
    private String description;
    private String explanation;
    private String lastUpdated;
    private String logoUrl;
    private String reference;
    private String trustLevel;
    /**
     * riot is a primitive and cannot be null, so bit 1 of this byte records whether riot(...) was
     * ever called; 0 means it is still unset.
     */
    private byte set$0;
    @Override
    public RIOTResponse.Builder ip(String ip) {
      // Rejecting null here makes the failure happen at the faulty call rather than later in
      // build().
      if (ip == null) {
        throw new NullPointerException("Null ip");
      }
      this.ip = ip;
      return this;
    }
    @Override
    public RIOTResponse.Builder riot(boolean riot) {
      this.riot = riot;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public RIOTResponse.Builder category(@Nullable String category) {
      this.category = category;
      return this;
    }
    @Override
    public RIOTResponse.Builder name(@Nullable String name) {
      this.name = name;
      return this;
    }
    @Override
    public RIOTResponse.Builder description(@Nullable String description) {
      this.description = description;
      return this;
    }
    @Override
    public RIOTResponse.Builder explanation(@Nullable String explanation) {
      this.explanation = explanation;
      return this;
    }
    @Override
    public RIOTResponse.Builder lastUpdated(@Nullable String lastUpdated) {
      this.lastUpdated = lastUpdated;
      return this;
    }
    @Override
    public RIOTResponse.Builder logoUrl(@Nullable String logoUrl) {
      this.logoUrl = logoUrl;
      return this;
    }
    @Override
    public RIOTResponse.Builder reference(@Nullable String reference) {
      this.reference = reference;
      return this;
    }
    @Override
    public RIOTResponse.Builder trustLevel(@Nullable String trustLevel) {
      this.trustLevel = trustLevel;
      return this;
    }
    @Override
    public RIOTResponse build() {
      // Example: a builder with neither ip nor riot set has ip null and set$0 0, so both checks
      // append and the message is "Missing required properties: ip riot".
      if (set$0 != 1 || ip == null) {
        StringBuilder missing = new StringBuilder();
        if (ip == null) {
          missing.append(" ip");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" riot");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RIOTResponse(
          this.ip,
          this.riot,
          this.category,
          this.name,
          this.description,
          this.explanation,
          this.lastUpdated,
          this.logoUrl,
          this.reference,
          this.trustLevel);
    }
  }

}
