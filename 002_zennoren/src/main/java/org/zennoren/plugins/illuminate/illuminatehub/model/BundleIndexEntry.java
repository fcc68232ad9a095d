/*
 * Abstract JSON model for one bundle entry, with string constants naming each JSON key so the
 * getters and builder setters stay in step. Jackson reads an entry by creating a builder with
 * create(), calling the setter that matches each key, and then calling build(). The nested Type
 * enum turns the type string into a constant regardless of case.
 */
package org.zennoren.plugins.illuminate.illuminatehub.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.github.zafarkhaja.semver.Version;

import java.util.Locale;

import org.joda.time.DateTime;

@JsonAutoDetect
@JsonDeserialize(builder = BundleIndexEntry.Builder.class)
public abstract class BundleIndexEntry {
  public static final String TYPE = "type";
  public static final String VERSION = "version";
  public static final String TITLE = "title";
  public static final String PUBLISHED_DATE = "published_date";
  public static final String SIZE_BYTES = "size_bytes";
  public static final String CHECKSUM = "checksum";
  public static final String MINIMUM_GRAYLOG_VERSION = "minimum_graylog_version";
  public static final String PRERELEASE = "prerelease";

  @JsonProperty(TYPE)
  public abstract Type type();

  @JsonProperty(VERSION)
  public abstract Version version();

  @JsonProperty(TITLE)
  public abstract String title();

  @JsonProperty(PUBLISHED_DATE)
  public abstract DateTime publishedDate();

  @JsonProperty(SIZE_BYTES)
  public abstract long sizeBytes();

  /**
   * Read from and written to the JSON key checksum, not sha256sum.
   */
  @JsonProperty(CHECKSUM)
  public abstract String sha256sum();

  @JsonProperty(MINIMUM_GRAYLOG_VERSION)
  public abstract Version minimumGraylogVersion();

  @JsonProperty(PRERELEASE)
  public abstract boolean prerelease();

  public enum Type {
    STANDARD_OPERATIONS,
    CLOUD_OPERATIONS,
    STANDARD_SECURITY,
    CLOUD_SECURITY;

    /**
     * Uppercases with Locale.ROOT so the mapping is the same under every default locale; for
     * example, "cloud_security" becomes CLOUD_SECURITY. A name matching no constant makes
     * Enum.valueOf throw IllegalArgumentException.
     */
    @JsonCreator
    public static Type fromString(String type) {
      return Enum.valueOf(Type.class, type.toUpperCase(Locale.ROOT));
    }
  }

  public abstract static class Builder {
    @JsonProperty(TYPE)
    public abstract Builder type(Type type);

    @JsonProperty(VERSION)
    public abstract Builder version(Version version);

    @JsonProperty(TITLE)
    public abstract Builder title(String title);

    @JsonProperty(PUBLISHED_DATE)
    public abstract Builder publishedDate(DateTime publishedDate);

    @JsonProperty(SIZE_BYTES)
    public abstract Builder sizeBytes(long sizeBytes);

    @JsonProperty(CHECKSUM)
    public abstract Builder sha256sum(String sha256sum);

    @JsonProperty(MINIMUM_GRAYLOG_VERSION)
    public abstract Builder minimumGraylogVersion(Version minimumGraylogVersion);

    @JsonProperty(PRERELEASE)
    public abstract Builder prerelease(boolean prerelease);

    @JsonCreator
    public static Builder create() {
      return new AutoValue_BundleIndexEntry.Builder();
    }

    public abstract BundleIndexEntry build();
  }
}
