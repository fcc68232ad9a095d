/*
 * Wraps a set of SimpleTeamDto under a single "teams" JSON key; Jackson creates it through create,
 * which passes the set to the AutoValue constructor.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.Set;

@AutoValue
@JsonAutoDetect
public abstract class TeamsResponse {

    @JsonProperty
    public abstract Set<SimpleTeamDto> teams();

    /**
     * A null set is rejected by the AutoValue constructor, so "teams" must be present, though an
     * empty set is accepted. Entries with equal id and name collapse into one.
     */
    @JsonCreator
    public static TeamsResponse create(@JsonProperty("teams") Set<SimpleTeamDto> teams) {
        return new AutoValue_TeamsResponse(teams);
    }
}
