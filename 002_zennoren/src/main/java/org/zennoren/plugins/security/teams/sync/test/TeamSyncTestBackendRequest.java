/*
 * Declares the abstract shape of a team-sync backend test request and tells Jackson to read it
 * through its Builder. create() supplies a fresh builder, each JSON key is routed to the setter
 * with the matching @JsonProperty name, and build() produces the instance.
 */
package org.zennoren.plugins.security.teams.sync.test;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.security.teams.sync.TeamSyncBackendDTO;
import org.zennoren.security.authservice.AuthServiceBackendDTO;

@JsonDeserialize(builder = TeamSyncTestBackendRequest.Builder.class)
public abstract class TeamSyncTestBackendRequest {
  /**
   * The getters and the builder setters share these names, so the keys written and the keys read
   * stay the same; renaming a key here changes both directions.
   */
  private static final String FIELD_AUTH_SERVICE_BACKEND_ID = "auth_service_backend_id";
  private static final String FIELD_AUTH_SERVICE_BACKEND_CONFIGURATION = "auth_service_backend_configuration";
  private static final String FIELD_TEAM_SYNC_BACKEND_CONFIGURATION = "team_sync_backend_configuration";

  @JsonProperty(FIELD_AUTH_SERVICE_BACKEND_ID)
  public abstract Optional<String> authServiceBackendId();

  @JsonProperty(FIELD_AUTH_SERVICE_BACKEND_CONFIGURATION)
  public abstract AuthServiceBackendDTO authServiceBackendConfiguration();

  @JsonProperty(FIELD_TEAM_SYNC_BACKEND_CONFIGURATION)
  public abstract TeamSyncBackendDTO teamSyncBackendConfiguration();

  public static Builder builder() {
    return Builder.create();
  }

  public static abstract class Builder {

    /**
     * Builder is abstract, so Jackson cannot instantiate it directly and uses this factory
     * instead.
     */
    @JsonCreator
    public static Builder create() {
      return new AutoValue_TeamSyncTestBackendRequest.Builder();
    }

    /**
     * A missing key or a JSON null leaves the id empty.
     */
    @JsonProperty(FIELD_AUTH_SERVICE_BACKEND_ID)
    public abstract Builder authServiceBackendId(@Nullable String authServiceBackendId);

    @JsonProperty(FIELD_AUTH_SERVICE_BACKEND_CONFIGURATION)
    public abstract Builder authServiceBackendConfiguration(AuthServiceBackendDTO authServiceBackendConfiguration);

    @JsonProperty(FIELD_TEAM_SYNC_BACKEND_CONFIGURATION)
    public abstract Builder teamSyncBackendConfiguration(TeamSyncBackendDTO teamSyncBackendConfiguration);

    public abstract TeamSyncTestBackendRequest build();
  }

}
