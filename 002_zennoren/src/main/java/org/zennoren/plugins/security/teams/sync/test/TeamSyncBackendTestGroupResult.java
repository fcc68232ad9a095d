/*
 * Holds an immutable summary of one group seen during a team-sync backend test: its identifiers, a
 * title, a description, the total member count and an excerpt of member names, serialized under
 * snake_case JSON names.
 */
package org.zennoren.plugins.security.teams.sync.test;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;

import java.util.List;

@AutoValue
public abstract class TeamSyncBackendTestGroupResult {

  @JsonProperty("id")
  public abstract String id();

  @JsonProperty("name")
  public abstract String name();

  @JsonProperty("title")
  public abstract String title();

  @JsonProperty("description")
  public abstract String description();

  @JsonProperty("members_total")
  public abstract long membersTotal();

  @JsonProperty("members_excerpt")
  public abstract ImmutableList<String> membersExcerpt();

  public static Builder builder() {
    return Builder.create();
  }

  @AutoValue.Builder
  public static abstract class Builder {

    /**
     * Presets description to an empty string, so build() succeeds without it, while id, name,
     * title, membersTotal and membersExcerpt must still be set.
     */
    public static Builder create() {
      return new AutoValue_TeamSyncBackendTestGroupResult.Builder()
          .description("");
    }

    public abstract Builder id(String id);

    public abstract Builder name(String name);

    public abstract Builder title(String title);

    public abstract Builder description(String description);

    public abstract Builder membersTotal(long membersTotal);

    public abstract Builder membersExcerpt(List<String> membersExcerpt);

    public abstract TeamSyncBackendTestGroupResult build();
  }
}
