/*
 * Thin subclass that passes the teams set to its superclass and adds getTeams(), which @JsonIgnore
 * hides from Jackson.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Set;

final class AutoValue_TeamsResponse extends $AutoValue_TeamsResponse {

  AutoValue_TeamsResponse(
      Set<SimpleTeamDto> teams) {
    super(teams);
  }

  @JsonIgnore
  public final Set<SimpleTeamDto> getTeams() {
    return teams();
  }
}
