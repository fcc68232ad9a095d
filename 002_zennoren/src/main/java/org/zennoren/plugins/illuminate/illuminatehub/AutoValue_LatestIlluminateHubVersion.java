/*
 * Immutable LatestIlluminateHubVersion implementation holding a single, possibly null, Version.
 * The constructor is private, so instances come only from the nested Builder. Equality accepts any
 * LatestIlluminateHubVersion and compares it through the latestVersion() accessor.
 */
package org.zennoren.plugins.illuminate.illuminatehub;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.zafarkhaja.semver.Version;

import javax.annotation.Nullable;

final class AutoValue_LatestIlluminateHubVersion extends LatestIlluminateHubVersion {

  private final @Nullable Version latestVersion;

  private AutoValue_LatestIlluminateHubVersion(
      @Nullable Version latestVersion) {
    this.latestVersion = latestVersion;
  }

  /**
   * Jackson serializes this accessor under the key "latest_version".
   */
  @JsonProperty(value = "latest_version")
  @Override
  public @Nullable Version latestVersion() {
    return latestVersion;
  }

  @Override
  public String toString() {
    return "LatestIlluminateHubVersion{"
        + "latestVersion=" + latestVersion
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LatestIlluminateHubVersion subtype qualifies, not just this class, so equal values from
    // different implementations compare equal.
    if (o instanceof LatestIlluminateHubVersion) {
      LatestIlluminateHubVersion that = (LatestIlluminateHubVersion) o;
      return (this.latestVersion == null) ? (that.latestVersion() == null) : this.latestVersion.equals(that.latestVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // A null version contributes 0, so its hash is 1 * 1000003 ^ 0 = 1000003.
    h$ ^= (latestVersion == null) ? 0 : latestVersion.hashCode();
    return h$;
  }

  static final class Builder extends LatestIlluminateHubVersion.Builder {
    private Version latestVersion;

    @Override
    public LatestIlluminateHubVersion.Builder latestVersion(@Nullable Version latestVersion) {
      this.latestVersion = latestVersion;
      return this;
    }

    @Override
    public LatestIlluminateHubVersion build() {
      return new AutoValue_LatestIlluminateHubVersion(
          latestVersion);
    }
  }

}
