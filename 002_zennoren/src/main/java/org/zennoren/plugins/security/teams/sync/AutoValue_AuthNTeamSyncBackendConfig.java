/*
 * Concrete immutable value type behind AuthNTeamSyncBackendConfig, holding a required type and an
 * Optional groupsClaim. Instances come only from its Builder, which rejects a null type at set
 * time and a missing type at build time; toBuilder copies both fields back into a Builder for
 * edits.
 */
package org.zennoren.plugins.security.teams.sync;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import javax.annotation.Nullable;

final class AutoValue_AuthNTeamSyncBackendConfig extends AuthNTeamSyncBackendConfig {

  private final String type;

  private final Optional<String> groupsClaim;

  private AutoValue_AuthNTeamSyncBackendConfig(
      String type,
      Optional<String> groupsClaim) {
    this.type = type;
    this.groupsClaim = groupsClaim;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("groups_claim")
  @Override
  public Optional<String> groupsClaim() {
    return groupsClaim;
  }

  @Override
  public String toString() {
    return "AuthNTeamSyncBackendConfig{"
        + "type=" + type + ", "
        + "groupsClaim=" + groupsClaim
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AuthNTeamSyncBackendConfig) {
      AuthNTeamSyncBackendConfig that = (AuthNTeamSyncBackendConfig) o;
      // Compares through the other object's accessors, so any AuthNTeamSyncBackendConfig with
      // equal type and groupsClaim counts as equal.
      return this.type.equals(that.type())
          && this.groupsClaim.equals(that.groupsClaim());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in a field hash, with int overflow wrapping: result
    // = ((1 * 1000003 ^ type.hashCode()) * 1000003) ^ groupsClaim.hashCode().
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= groupsClaim.hashCode();
    return h$;
  }

  @Override
  public AuthNTeamSyncBackendConfig.Builder toBuilder() {
    return new AutoValue_AuthNTeamSyncBackendConfig.Builder(this);
  }

  static final class Builder extends AuthNTeamSyncBackendConfig.Builder {
    private String type;
    /**
     * Starts empty, so a config built without a claim has Optional.empty() and never null.
     */
    private Optional<String> groupsClaim = Optional.empty();
    Builder() {
    }
    private Builder(AuthNTeamSyncBackendConfig source) {
      this.type = source.type();
      this.groupsClaim = source.groupsClaim();
    }
    @Override
    public AuthNTeamSyncBackendConfig.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public AuthNTeamSyncBackendConfig.Builder groupsClaim(@Nullable String groupsClaim) {
      // A null claim becomes Optional.empty(), so the field never holds null.
      this.groupsClaim = Optional.ofNullable(groupsClaim);
      return this;
    }
    @Override
    public AuthNTeamSyncBackendConfig build() {
      // Only type is required; building without it throws IllegalStateException "Missing required
      // properties: type".
      if (this.type == null) {
        String missing = " type";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AuthNTeamSyncBackendConfig(
          this.type,
          this.groupsClaim);
    }
  }

}
