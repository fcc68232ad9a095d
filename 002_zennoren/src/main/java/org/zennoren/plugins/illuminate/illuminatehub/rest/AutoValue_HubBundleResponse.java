/*
 * Immutable value for one bundle entry in the hub REST responses, written by Jackson under the
 * snake_case names on its accessors. Instances come only from the nested Builder. Its setters
 * reject null for the object fields and record in a bitmask which boolean fields were set, and
 * build() checks that every property is present before calling the private constructor. equals and
 * hashCode cover all eight properties, and equals accepts any HubBundleResponse, reading the other
 * side through its accessors.
 */
package org.zennoren.plugins.illuminate.illuminatehub.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

final class AutoValue_HubBundleResponse extends HubBundleResponse {

  private final String version;

  private final String title;

  private final DateTime publishedDate;

  private final Long sizeBytes;

  private final boolean installed;

  private final boolean prerelease;

  private final boolean isCompatible;

  private final String minimumGraylogVersion;

  /**
   * Private so that build() is the only caller; build() has already refused null for every object
   * field, which is why equals and hashCode can dereference them without checks.
   */
  private AutoValue_HubBundleResponse(
      String version,
      String title,
      DateTime publishedDate,
      Long sizeBytes,
      boolean installed,
      boolean prerelease,
      boolean isCompatible,
      String minimumGraylogVersion) {
    this.version = version;
    this.title = title;
    this.publishedDate = publishedDate;
    this.sizeBytes = sizeBytes;
    this.installed = installed;
    this.prerelease = prerelease;
    this.isCompatible = isCompatible;
    this.minimumGraylogVersion = minimumGraylogVersion;
  }

  @JsonProperty("version")
  @Override
  public String version() {
    return version;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("published_date")
  @Override
  public DateTime publishedDate() {
    return publishedDate;
  }

  @JsonProperty("size_bytes")
  @Override
  public Long sizeBytes() {
    return sizeBytes;
  }

  @JsonProperty("installed")
  @Override
  public boolean installed() {
    return installed;
  }

  @JsonProperty("prerelease")
  @Override
  public boolean prerelease() {
    return prerelease;
  }

  @JsonProperty("is_compatible")
  @Override
  public boolean isCompatible() {
    return isCompatible;
  }

  @JsonProperty("minimum_graylog_version")
  @Override
  public String minimumGraylogVersion() {
    return minimumGraylogVersion;
  }

  /**
   * Lists every property in declaration order under its Java name, not its JSON name.
   */
  @Override
  public String toString() {
    return "HubBundleResponse{"
        + "version=" + version + ", "
        + "title=" + title + ", "
        + "publishedDate=" + publishedDate + ", "
        + "sizeBytes=" + sizeBytes + ", "
        + "installed=" + installed + ", "
        + "prerelease=" + prerelease + ", "
        + "isCompatible=" + isCompatible + ", "
        + "minimumGraylogVersion=" + minimumGraylogVersion
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    // The identity check skips comparing eight fields when both sides are the same object.
    if (o == this) {
      return true;
    }
    // Matches any HubBundleResponse, not only this class; object fields are compared with equals
    // and booleans with ==.
    if (o instanceof HubBundleResponse) {
      HubBundleResponse that = (HubBundleResponse) o;
      return (this.version.equals(that.version()))
           && (this.title.equals(that.title()))
           && (this.publishedDate.equals(that.publishedDate()))
           && (this.sizeBytes.equals(that.sizeBytes()))
           && (this.installed == that.installed())
           && (this.prerelease == that.prerelease())
           && (this.isCompatible == that.isCompatible())
           && (this.minimumGraylogVersion.equals(that.minimumGraylogVersion()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each property in declaration order, multiplies by 1000003 and then XORs
    // in that property's hash, so values that are equal under equals always give the same hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= version.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= publishedDate.hashCode();
    h$ *= 1000003;
    h$ ^= sizeBytes.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 are what Boolean.hashCode returns for true and false, so a primitive boolean
    // mixes in the same way its boxed form would.
    h$ ^= installed ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= prerelease ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= isCompatible ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= minimumGraylogVersion.hashCode();
    return h$;
  }

  /**
   * Mutable collector filled by chained setter calls; build() passes the current values to a new
   * instance and leaves the builder's own fields as they were.
   */
  static final class Builder extends HubBundleResponse.Builder {
    private String version;
    private String title;
    private DateTime publishedDate;
    private Long sizeBytes;
    private boolean installed;
    private boolean prerelease;
    private boolean isCompatible;
    private String minimumGraylogVersion;
    // one bit per primitive property that has been set
    private byte set$0;

    Builder() {
    }
    @Override
    public HubBundleResponse.Builder version(String version) {
      // Refusing null here makes the failure point at the caller, instead of it showing up later
      // as a missing property in build().
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
      return this;
    }
    @Override
    public HubBundleResponse.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public HubBundleResponse.Builder publishedDate(DateTime publishedDate) {
      if (publishedDate == null) {
        throw new NullPointerException("Null publishedDate");
      }
      this.publishedDate = publishedDate;
      return this;
    }
    @Override
    public HubBundleResponse.Builder sizeBytes(Long sizeBytes) {
      if (sizeBytes == null) {
        throw new NullPointerException("Null sizeBytes");
      }
      this.sizeBytes = sizeBytes;
      return this;
    }
    @Override
    public HubBundleResponse.Builder installed(boolean installed) {
      this.installed = installed;
      // Bit 1 marks installed as set; a primitive has no null to test, so the mask is the only
      // record that a value was supplied.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public HubBundleResponse.Builder prerelease(boolean prerelease) {
      this.prerelease = prerelease;
      set$0 |= (byte) (1 << 1);
      return this;
    }
    @Override
    public HubBundleResponse.Builder isCompatible(boolean isCompatible) {
      this.isCompatible = isCompatible;
      // Bit 4 is for isCompatible; together with bit 1 from installed and bit 2 from prerelease, a
      // full set makes set$0 equal to 7.
      set$0 |= (byte) (1 << 2);
      return this;
    }
    @Override
    public HubBundleResponse.Builder minimumGraylogVersion(String minimumGraylogVersion) {
      if (minimumGraylogVersion == null) {
        throw new NullPointerException("Null minimumGraylogVersion");
      }
      this.minimumGraylogVersion = minimumGraylogVersion;
      return this;
    }
    @Override
    public HubBundleResponse build() {
      // One combined test covers all eight properties. For example, after
      // HubBundleResponse.builder() the mask is already 3 because installed and prerelease are
      // preset, so isCompatible must still be called to reach 7.
      if (set$0 != 7
          || this.version == null
          || this.title == null
          || this.publishedDate == null
          || this.sizeBytes == null
          || this.minimumGraylogVersion == null) {
        // The message is built only on failure and names every missing property, each preceded by
        // a space; with title and isCompatible unset it reads "Missing required properties: title
        // isCompatible".
        StringBuilder missing = new StringBuilder();
        if (this.version == null) {
          missing.append(" version");
        }
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.publishedDate == null) {
          missing.append(" publishedDate");
        }
        if (this.sizeBytes == null) {
          missing.append(" sizeBytes");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" installed");
        }
        if ((set$0 & (1 << 1)) == 0) {
          missing.append(" prerelease");
        }
        if ((set$0 & (1 << 2)) == 0) {
          missing.append(" isCompatible");
        }
        if (this.minimumGraylogVersion == null) {
          missing.append(" minimumGraylogVersion");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_HubBundleResponse(
          this.version,
          this.title,
          this.publishedDate,
          this.sizeBytes,
          this.installed,
          this.prerelease,
          this.isCompatible,
          this.minimumGraylogVersion);
    }
  }

}
