/*
 * Immutable value holding the location and network details of one lookup response: country and its
 * code, city, region, organization, reverse DNS name, ASN, a Tor flag, a category and an operating
 * system, each of which may be null. The nested Builder collects values and its build() hands all
 * ten to the private constructor, which is the only way to create an instance. Jackson writes an
 * instance through the annotated accessors, using the field-name constants declared on Metadata.
 * equals and hashCode walk the same ten fields in the same order, so equal objects always hash
 * alike.
 */
package org.zennoren.enterprise.integrations.dataadapters.greynoise.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

/**
 * Every accessor returns its stored field unchanged, and no value is checked or normalised
 * anywhere in the class.
 */
final class AutoValue_Metadata extends Metadata {

  @Nullable
  private final String country;

  @Nullable
  private final String countryCode;

  @Nullable
  private final String city;

  @Nullable
  private final String region;

  @Nullable
  private final String organization;

  @Nullable
  private final String rdns;

  @Nullable
  private final String asn;

  @Nullable
  private final Boolean tor;

  @Nullable
  private final String category;

  @Nullable
  private final String os;

  /**
   * Reached only from Builder.build(); it stores the ten arguments as given, with no null checks,
   * so any field may end up null.
   */
  private AutoValue_Metadata(
      @Nullable String country,
      @Nullable String countryCode,
      @Nullable String city,
      @Nullable String region,
      @Nullable String organization,
      @Nullable String rdns,
      @Nullable String asn,
      @Nullable Boolean tor,
      @Nullable String category,
      @Nullable String os) {
    this.country = country;
    this.countryCode = countryCode;
    this.city = city;
    this.region = region;
    this.organization = organization;
    this.rdns = rdns;
    this.asn = asn;
    this.tor = tor;
    this.category = category;
    this.os = os;
  }

  @JsonProperty(Metadata.FIELD_COUNTRY)
  @Override
  @Nullable
  public String country() {
    return country;
  }

  @JsonProperty(Metadata.FIELD_COUNTRY_CODE)
  @Override
  @Nullable
  public String countryCode() {
    return countryCode;
  }

  @JsonProperty(Metadata.FIELD_CITY)
  @Override
  @Nullable
  public String city() {
    return city;
  }

  @JsonProperty(Metadata.FIELD_REGION)
  @Override
  @Nullable
  public String region() {
    return region;
  }

  @JsonProperty(Metadata.FIELD_ORGANIZATION)
  @Override
  @Nullable
  public String organization() {
    return organization;
  }

  @JsonProperty(Metadata.FIELD_RDNS)
  @Override
  @Nullable
  public String rdns() {
    return rdns;
  }

  @JsonProperty(Metadata.FIELD_ASN)
  @Override
  @Nullable
  public String asn() {
    return asn;
  }

  @JsonProperty(Metadata.FIELD_TOR)
  @Override
  @Nullable
  public Boolean tor() {
    return tor;
  }

  @JsonProperty(Metadata.FIELD_CATEGORY)
  @Override
  @Nullable
  public String category() {
    return category;
  }

  @JsonProperty(Metadata.FIELD_OS)
  @Override
  @Nullable
  public String os() {
    return os;
  }

  @Override
  public String toString() {
    // A null field prints as the text "null", e.g. "Metadata{country=null, ...}", so the output
    // cannot tell a missing value from the string "null".
    return "Metadata{"
        + "country=" + country + ", "
        + "countryCode=" + countryCode + ", "
        + "city=" + city + ", "
        + "region=" + region + ", "
        + "organization=" + organization + ", "
        + "rdns=" + rdns + ", "
        + "asn=" + asn + ", "
        + "tor=" + tor + ", "
        + "category=" + category + ", "
        + "os=" + os
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    // Identity shortcut that skips the ten field comparisons.
    if (o == this) {
      return true;
    }
    // The test is against Metadata, not this class, so any other Metadata whose accessors return
    // equal values also compares equal; the other object is read through its accessors.
    if (o instanceof Metadata) {
      Metadata that = (Metadata) o;
      // Each field compares null-safely: null matches only null, otherwise String or Boolean
      // equals decides.
      return (this.country == null ? that.country() == null : this.country.equals(that.country()))
          && (this.countryCode == null ? that.countryCode() == null : this.countryCode.equals(that.countryCode()))
          && (this.city == null ? that.city() == null : this.city.equals(that.city()))
          && (this.region == null ? that.region() == null : this.region.equals(that.region()))
          && (this.organization == null ? that.organization() == null : this.organization.equals(that.organization()))
          && (this.rdns == null ? that.rdns() == null : this.rdns.equals(that.rdns()))
          && (this.asn == null ? that.asn() == null : this.asn.equals(that.asn()))
          && (this.tor == null ? that.tor() == null : this.tor.equals(that.tor()))
          && (this.category == null ? that.category() == null : this.category.equals(that.category()))
          && (this.os == null ? that.os() == null : this.os.equals(that.os()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in the field's hash, with
    // null counting as 0; int overflow wraps silently, and the multiply between steps makes field
    // order matter, so two values swapped between fields give a different hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (country == null) ? 0 : country.hashCode();
    h$ *= 1000003;
    h$ ^= (countryCode == null) ? 0 : countryCode.hashCode();
    h$ *= 1000003;
    h$ ^= (city == null) ? 0 : city.hashCode();
    h$ *= 1000003;
    h$ ^= (region == null) ? 0 : region.hashCode();
    h$ *= 1000003;
    h$ ^= (organization == null) ? 0 : organization.hashCode();
    h$ *= 1000003;
    h$ ^= (rdns == null) ? 0 : rdns.hashCode();
    h$ *= 1000003;
    h$ ^= (asn == null) ? 0 : asn.hashCode();
    h$ *= 1000003;
    h$ ^= (tor == null) ? 0 : tor.hashCode();
    h$ *= 1000003;
    h$ ^= (category == null) ? 0 : category.hashCode();
    h$ *= 1000003;
    h$ ^= (os == null) ? 0 : os.hashCode();
    return h$;
  }

  /**
   * Every field starts null and no setter is required, so build() on a fresh builder yields an
   * object whose ten accessors all return null.
   */
  static final class Builder extends Metadata.Builder {
    private String country;
    private String countryCode;
    private String city;
    private String region;
    private String organization;
    private String rdns;
    private String asn;
    private Boolean tor;
    private String category;
    private String os;
    Builder() {
    }
    @Override
    public Metadata.Builder country(String country) {
      this.country = country;
      return this;
    }
    @Override
    public Metadata.Builder countryCode(String countryCode) {
      this.countryCode = countryCode;
      return this;
    }
    @Override
    public Metadata.Builder city(String city) {
      this.city = city;
      return this;
    }
    @Override
    public Metadata.Builder region(String region) {
      this.region = region;
      return this;
    }
    @Override
    public Metadata.Builder organization(String organization) {
      this.organization = organization;
      return this;
    }
    @Override
    public Metadata.Builder rdns(String rdns) {
      this.rdns = rdns;
      return this;
    }
    @Override
    public Metadata.Builder asn(String asn) {
      this.asn = asn;
      return this;
    }
    /**
     * Takes a primitive boolean that is boxed on assignment, so once set tor can no longer be
     * null; only a builder that never calls this leaves it null.
     */
    @Override
    public Metadata.Builder tor(boolean tor) {
      this.tor = tor;
      return this;
    }
    @Override
    public Metadata.Builder category(String category) {
      this.category = category;
      return this;
    }
    @Override
    public Metadata.Builder os(String os) {
      this.os = os;
      return this;
    }
    @Override
    public Metadata build() {
      // Uses the builder's current values without resetting them, so repeated calls give separate
      // but equal objects.
      return new AutoValue_Metadata(
          this.country,
          this.countryCode,
          this.city,
          this.region,
          this.organization,
          this.rdns,
          this.asn,
          this.tor,
          this.category,
          this.os);
    }
  }

}
