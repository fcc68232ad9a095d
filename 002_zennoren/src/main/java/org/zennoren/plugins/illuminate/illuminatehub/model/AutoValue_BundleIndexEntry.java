/*
 * Immutable BundleIndexEntry holding eight values, each either a non-null object or a primitive,
 * filled in through its Builder. The builder rejects null objects as each setter is called. In
 * build(), it checks that every object field is present and that the two primitive fields were
 * set, and it reports all missing names in one exception. Once built, the getters return the
 * stored values, and equals and hashCode both cover all eight fields, so entries compare by value.
 */
package org.zennoren.plugins.illuminate.illuminatehub.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.zafarkhaja.semver.Version;

import org.joda.time.DateTime;

final class AutoValue_BundleIndexEntry extends BundleIndexEntry {

  private final BundleIndexEntry.Type type;

  private final Version version;

  private final String title;

  private final DateTime publishedDate;

  private final long sizeBytes;

  private final String sha256sum;

  private final Version minimumGraylogVersion;

  private final boolean prerelease;

  /**
   * Private, so instances come only from Builder.build(), which has already checked every
   * argument.
   */
  private AutoValue_BundleIndexEntry(
      BundleIndexEntry.Type type,
      Version version,
      String title,
      DateTime publishedDate,
      long sizeBytes,
      String sha256sum,
      Version minimumGraylogVersion,
      boolean prerelease) {
    this.type = type;
    this.version = version;
    this.title = title;
    this.publishedDate = publishedDate;
    this.sizeBytes = sizeBytes;
    this.sha256sum = sha256sum;
    this.minimumGraylogVersion = minimumGraylogVersion;
    this.prerelease = prerelease;
  }

  @Override
  @JsonProperty(BundleIndexEntry.TYPE)
  public BundleIndexEntry.Type type() {
    return type;
  }

  @Override
  @JsonProperty(BundleIndexEntry.VERSION)
  public Version version() {
    return version;
  }

  @Override
  @JsonProperty(BundleIndexEntry.TITLE)
  public String title() {
    return title;
  }

  @Override
  @JsonProperty(BundleIndexEntry.PUBLISHED_DATE)
  public DateTime publishedDate() {
    return publishedDate;
  }

  @Override
  @JsonProperty(BundleIndexEntry.SIZE_BYTES)
  public long sizeBytes() {
    return sizeBytes;
  }

  @Override
  @JsonProperty(BundleIndexEntry.CHECKSUM)
  public String sha256sum() {
    return sha256sum;
  }

  @Override
  @JsonProperty(BundleIndexEntry.MINIMUM_GRAYLOG_VERSION)
  public Version minimumGraylogVersion() {
    return minimumGraylogVersion;
  }

  @Override
  @JsonProperty(BundleIndexEntry.PRERELEASE)
  public boolean prerelease() {
    return prerelease;
  }

  @Override
  public String toString() {
    return "BundleIndexEntry{"
        + "type=" + type + ", "
        + "version=" + version + ", "
        + "title=" + title + ", "
        + "publishedDate=" + publishedDate + ", "
        + "sizeBytes=" + sizeBytes + ", "
        + "sha256sum=" + sha256sum + ", "
        + "minimumGraylogVersion=" + minimumGraylogVersion + ", "
        + "prerelease=" + prerelease
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BundleIndexEntry) {
      BundleIndexEntry that = (BundleIndexEntry) o;
      // Accepts any BundleIndexEntry, not only this class, and reads the other side through its
      // getters so another implementation can match. Objects are compared with equals and the two
      // primitives with ==.
      return this.type.equals(that.type())
          && this.version.equals(that.version())
          && this.title.equals(that.title())
          && this.publishedDate.equals(that.publishedDate())
          && this.sizeBytes == that.sizeBytes()
          && this.sha256sum.equals(that.sha256sum())
          && this.minimumGraylogVersion.equals(that.minimumGraylogVersion())
          && this.prerelease == that.prerelease();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 1000003 and then XORs in one field's hash, so
    // field order affects the result.
    int h = 1;
    h *= 1000003;
    h ^= type.hashCode();
    h *= 1000003;
    h ^= version.hashCode();
    h *= 1000003;
    h ^= title.hashCode();
    h *= 1000003;
    h ^= publishedDate.hashCode();
    h *= 1000003;
    // Folds the 64-bit size into an int by XORing its upper and lower halves, the same value
    // Long.hashCode gives; for example, 2^32 + 5 folds to 1 ^ 5 = 4.
    h ^= (int) ((sizeBytes >>> 32) ^ sizeBytes);
    h *= 1000003;
    h ^= sha256sum.hashCode();
    h *= 1000003;
    h ^= minimumGraylogVersion.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    h ^= prerelease ? 1231 : 1237;
    return h;
  }

  static final class Builder extends BundleIndexEntry.Builder {
    private BundleIndexEntry.Type type;
    private Version version;
    private String title;
    private DateTime publishedDate;
    private long sizeBytes;
    private String sha256sum;
    private Version minimumGraylogVersion;
    private boolean prerelease;
    /**
     * Bit flags recording which primitive fields were set, since a long or boolean cannot be null:
     * bit 1 is for sizeBytes and bit 2 for prerelease.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public BundleIndexEntry.Builder type(BundleIndexEntry.Type type) {
      // Null is refused at the setter, so a null field in build() can only mean the setter was
      // never called; the other object setters follow the same rule.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public BundleIndexEntry.Builder version(Version version) {
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
      return this;
    }
    @Override
    public BundleIndexEntry.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public BundleIndexEntry.Builder publishedDate(DateTime publishedDate) {
      if (publishedDate == null) {
        throw new NullPointerException("Null publishedDate");
      }
      this.publishedDate = publishedDate;
      return this;
    }
    @Override
    public BundleIndexEntry.Builder sizeBytes(long sizeBytes) {
      this.sizeBytes = sizeBytes;
      // Marks sizeBytes as set even when the value is 0, which is also the default an unset field
      // would have.
      set$0 |= 1;
      return this;
    }
    @Override
    public BundleIndexEntry.Builder sha256sum(String sha256sum) {
      if (sha256sum == null) {
        throw new NullPointerException("Null sha256sum");
      }
      this.sha256sum = sha256sum;
      return this;
    }
    @Override
    public BundleIndexEntry.Builder minimumGraylogVersion(Version minimumGraylogVersion) {
      if (minimumGraylogVersion == null) {
        throw new NullPointerException("Null minimumGraylogVersion");
      }
      this.minimumGraylogVersion = minimumGraylogVersion;
      return this;
    }
    @Override
    public BundleIndexEntry.Builder prerelease(boolean prerelease) {
      this.prerelease = prerelease;
      set$0 |= 2;
      return this;
    }
    @Override
    public BundleIndexEntry build() {
      // set$0 == 3 means both bits are on; for example, if only prerelease was set, set$0 is 2 and
      // construction falls through to the error path.
      if (set$0 == 3
          && type != null
          && version != null
          && title != null
          && publishedDate != null
          && sha256sum != null
          && minimumGraylogVersion != null) {
        return new AutoValue_BundleIndexEntry(
            type,
            version,
            title,
            publishedDate,
            sizeBytes,
            sha256sum,
            minimumGraylogVersion,
            prerelease);
      }
      // Collects every missing name rather than failing on the first; with type and prerelease
      // unset, the message is "Missing required properties: type prerelease".
      StringBuilder missing = new StringBuilder();
      if (type == null) {
        missing.append(" type");
      }
      if (version == null) {
        missing.append(" version");
      }
      if (title == null) {
        missing.append(" title");
      }
      if (publishedDate == null) {
        missing.append(" publishedDate");
      }
      // A clear bit, not a zero value, is what shows that sizeBytes was never set.
      if ((set$0 & 1) == 0) {
        missing.append(" sizeBytes");
      }
      if (sha256sum == null) {
        missing.append(" sha256sum");
      }
      if (minimumGraylogVersion == null) {
        missing.append(" minimumGraylogVersion");
      }
      if ((set$0 & 2) == 0) {
        missing.append(" prerelease");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
  }

}
