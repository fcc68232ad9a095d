/*
 * Immutable reply that tells whether a newer version exists, with the version string optional. The
 * Builder requires isNewVersion and keeps version as Optional.empty() unless it is set, so build()
 * fails only when isNewVersion is missing. equals and hashCode cover both fields, and equals
 * accepts any HubLatestVersionResponse.
 */
package org.zennoren.plugins.illuminate.illuminatehub.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

final class AutoValue_HubLatestVersionResponse extends HubLatestVersionResponse {

  private final Boolean isNewVersion;

  private final Optional<String> version;

  private AutoValue_HubLatestVersionResponse(
      Boolean isNewVersion,
      Optional<String> version) {
    this.isNewVersion = isNewVersion;
    this.version = version;
  }

  @JsonProperty("is_new_version")
  @Override
  public Boolean isNewVersion() {
    return isNewVersion;
  }

  @JsonProperty("version")
  @Override
  public Optional<String> version() {
    return version;
  }

  @Override
  public String toString() {
    return "HubLatestVersionResponse{"
        + "isNewVersion=" + isNewVersion + ", "
        + "version=" + version
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HubLatestVersionResponse) {
      HubLatestVersionResponse that = (HubLatestVersionResponse) o;
      // Neither field can be null at this point: build() checks isNewVersion and version starts as
      // Optional.empty(), so two replies with no version set compare equal on that field.
      return (this.isNewVersion.equals(that.isNewVersion()))
           && (this.version.equals(that.version()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= isNewVersion.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    return h$;
  }

  static final class Builder extends HubLatestVersionResponse.Builder {
    private Boolean isNewVersion;
    /**
     * Starts out empty so the version is optional; build() never checks it.
     */
    private Optional<String> version = Optional.empty();
    Builder() {
    }
    @Override
    public HubLatestVersionResponse.Builder isNewVersion(Boolean isNewVersion) {
      if (isNewVersion == null) {
        throw new NullPointerException("Null isNewVersion");
      }
      this.isNewVersion = isNewVersion;
      return this;
    }
    @Override
    public HubLatestVersionResponse.Builder version(String version) {
      // Optional.of throws NullPointerException on null, so a caller with no version must skip
      // this call rather than pass null.
      this.version = Optional.of(version);
      return this;
    }
    @Override
    public HubLatestVersionResponse build() {
      if (this.isNewVersion == null) {
        String missing = " isNewVersion";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_HubLatestVersionResponse(
          this.isNewVersion,
          this.version);
    }
  }

}
