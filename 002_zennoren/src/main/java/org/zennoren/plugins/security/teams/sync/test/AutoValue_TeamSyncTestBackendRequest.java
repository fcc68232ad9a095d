/*
 * Holds an immutable request to test a team-sync backend: an optional auth-service backend id, an
 * auth-service backend configuration and a team-sync backend configuration, plus its builder. The
 * builder rejects null configurations as they are set, and build() then checks that both were set
 * at all. The accessors expose the values under snake_case JSON names. The id is held as an
 * Optional, so its absence is a normal state rather than a missing property.
 */
package org.zennoren.plugins.security.teams.sync.test;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.security.teams.sync.TeamSyncBackendDTO;
import org.zennoren.security.authservice.AuthServiceBackendDTO;

final class AutoValue_TeamSyncTestBackendRequest extends TeamSyncTestBackendRequest {

  /**
   * Never null, because the builder starts it at Optional.empty() and only ever replaces it
   * through Optional.ofNullable.
   */
  private final Optional<String> authServiceBackendId;

  private final AuthServiceBackendDTO authServiceBackendConfiguration;

  private final TeamSyncBackendDTO teamSyncBackendConfiguration;

  private AutoValue_TeamSyncTestBackendRequest(
      Optional<String> authServiceBackendId,
      AuthServiceBackendDTO authServiceBackendConfiguration,
      TeamSyncBackendDTO teamSyncBackendConfiguration) {
    this.authServiceBackendId = authServiceBackendId;
    this.authServiceBackendConfiguration = authServiceBackendConfiguration;
    this.teamSyncBackendConfiguration = teamSyncBackendConfiguration;
  }

  @JsonProperty("auth_service_backend_id")
  @Override
  public Optional<String> authServiceBackendId() {
    return authServiceBackendId;
  }

  @JsonProperty("auth_service_backend_configuration")
  @Override
  public AuthServiceBackendDTO authServiceBackendConfiguration() {
    return authServiceBackendConfiguration;
  }

  @JsonProperty("team_sync_backend_configuration")
  @Override
  public TeamSyncBackendDTO teamSyncBackendConfiguration() {
    return teamSyncBackendConfiguration;
  }

  @Override
  public String toString() {
    return "TeamSyncTestBackendRequest{"
        + "authServiceBackendId=" + authServiceBackendId
        + ", authServiceBackendConfiguration=" + authServiceBackendConfiguration
        + ", teamSyncBackendConfiguration=" + teamSyncBackendConfiguration
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TeamSyncTestBackendRequest) {
      TeamSyncTestBackendRequest that = (TeamSyncTestBackendRequest) o;
      // The id is compared as an Optional, so a request without an id never equals one with an id,
      // even when both configurations match.
      return this.authServiceBackendId.equals(that.authServiceBackendId())
          && this.authServiceBackendConfiguration.equals(that.authServiceBackendConfiguration())
          && this.teamSyncBackendConfiguration.equals(that.teamSyncBackendConfiguration());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= authServiceBackendId.hashCode();
    h$ *= 1000003;
    h$ ^= authServiceBackendConfiguration.hashCode();
    h$ *= 1000003;
    h$ ^= teamSyncBackendConfiguration.hashCode();
    return h$;
  }

  static final class Builder extends TeamSyncTestBackendRequest.Builder {
    /**
     * Defaults to empty so that build() succeeds when no id is given; this is the only value the
     * request may lack.
     */
    private Optional<String> authServiceBackendId = Optional.empty();
    private AuthServiceBackendDTO authServiceBackendConfiguration;
    private TeamSyncBackendDTO teamSyncBackendConfiguration;
    Builder() {
    }
    @Override
    public TeamSyncTestBackendRequest.Builder authServiceBackendId(@Nullable String authServiceBackendId) {
      // A null argument resets a previously set id to empty instead of throwing, unlike the two
      // configuration setters.
      this.authServiceBackendId = Optional.ofNullable(authServiceBackendId);
      return this;
    }
    @Override
    public TeamSyncTestBackendRequest.Builder authServiceBackendConfiguration(AuthServiceBackendDTO authServiceBackendConfiguration) {
      // Fails fast at the call site, so a null configuration is reported by the setter rather than
      // later as a missing property.
      if (authServiceBackendConfiguration == null) {
        throw new NullPointerException("Null authServiceBackendConfiguration");
      }
      this.authServiceBackendConfiguration = authServiceBackendConfiguration;
      return this;
    }
    @Override
    public TeamSyncTestBackendRequest.Builder teamSyncBackendConfiguration(TeamSyncBackendDTO teamSyncBackendConfiguration) {
      if (teamSyncBackendConfiguration == null) {
        throw new NullPointerException("Null teamSyncBackendConfiguration");
      }
      this.teamSyncBackendConfiguration = teamSyncBackendConfiguration;
      return this;
    }
    @Override
    public TeamSyncTestBackendRequest build() {
      // Catches configurations that were never set; for example, setting only the auth-service
      // configuration throws IllegalStateException with Missing required properties:
      // teamSyncBackendConfiguration.
      if (authServiceBackendConfiguration == null
          || teamSyncBackendConfiguration == null) {
        StringBuilder missing = new StringBuilder();
        if (authServiceBackendConfiguration == null) {
          missing.append(" authServiceBackendConfiguration");
        }
        if (teamSyncBackendConfiguration == null) {
          missing.append(" teamSyncBackendConfiguration");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TeamSyncTestBackendRequest(
          this.authServiceBackendId,
          this.authServiceBackendConfiguration,
          this.teamSyncBackendConfiguration);
    }
  }

}
