/*
 * Abstract base for TeamsResponse that holds one non-null set of teams and gives value equality
 * over it. A concrete subclass supplies the instance type.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

abstract class $AutoValue_TeamsResponse extends TeamsResponse {

  private final Set<SimpleTeamDto> teams;

  $AutoValue_TeamsResponse(
      Set<SimpleTeamDto> teams) {
    // Rejects null at construction, so teams() never returns null and equals and hashCode can
    // dereference the field.
    if (teams == null) {
      throw new NullPointerException("Null teams");
    }
    this.teams = teams;
  }

  @JsonProperty
  @Override
  public Set<SimpleTeamDto> teams() {
    return teams;
  }

  @Override
  public String toString() {
    return "TeamsResponse{"
        + "teams=" + teams
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any TeamsResponse through its accessor, so instances of different
    // subclasses with equal sets are equal.
    if (o instanceof TeamsResponse) {
      TeamsResponse that = (TeamsResponse) o;
      return this.teams.equals(that.teams());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, multiplies by 1000003 and XORs in the set's hash. Equal sets give equal hashes,
    // which matches equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= teams.hashCode();
    return h$;
  }
}
