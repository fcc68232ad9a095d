/*
 * Immutable pair of a version string and its release notes text, named version and release_notes
 * in JSON. The Builder rejects null in both setters and build() reports whichever property is
 * still unset, so every instance holds two non-null strings. equals compares both strings against
 * any HubReleaseNotes, and hashCode mixes them in the same order.
 */
package org.zennoren.plugins.illuminate.illuminatehub.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_HubReleaseNotes extends HubReleaseNotes {

  private final String version;

  private final String releaseNotes;

  private AutoValue_HubReleaseNotes(
      String version,
      String releaseNotes) {
    this.version = version;
    this.releaseNotes = releaseNotes;
  }

  @JsonProperty("version")
  @Override
  public String version() {
    return version;
  }

  @JsonProperty("release_notes")
  @Override
  public String releaseNotes() {
    return releaseNotes;
  }

  @Override
  public String toString() {
    return "HubReleaseNotes{"
        + "version=" + version + ", "
        + "releaseNotes=" + releaseNotes
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HubReleaseNotes) {
      HubReleaseNotes that = (HubReleaseNotes) o;
      // No null checks are needed here: the constructor is private, and only build() calls it
      // after refusing nulls.
      return (this.version.equals(that.version()))
           && (this.releaseNotes.equals(that.releaseNotes()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= version.hashCode();
    h$ *= 1000003;
    h$ ^= releaseNotes.hashCode();
    return h$;
  }

  static final class Builder extends HubReleaseNotes.Builder {
    private String version;
    private String releaseNotes;
    Builder() {
    }
    @Override
    public HubReleaseNotes.Builder version(String version) {
      // When Jackson fills this Builder from JSON, an explicit null for version arrives here and
      // fails with NullPointerException before build() is reached.
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
      return this;
    }
    @Override
    public HubReleaseNotes.Builder releaseNotes(String releaseNotes) {
      if (releaseNotes == null) {
        throw new NullPointerException("Null releaseNotes");
      }
      this.releaseNotes = releaseNotes;
      return this;
    }
    @Override
    public HubReleaseNotes build() {
      // A builder obtained from create() starts with both properties unset, so JSON that lacks
      // either one ends up here; with only version present the message is "Missing required
      // properties: releaseNotes".
      if (this.version == null
          || this.releaseNotes == null) {
        StringBuilder missing = new StringBuilder();
        if (this.version == null) {
          missing.append(" version");
        }
        if (this.releaseNotes == null) {
          missing.append(" releaseNotes");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_HubReleaseNotes(
          this.version,
          this.releaseNotes);
    }
  }

}
