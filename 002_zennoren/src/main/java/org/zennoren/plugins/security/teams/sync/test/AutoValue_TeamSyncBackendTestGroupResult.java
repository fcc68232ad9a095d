/*
 * Immutable value for one group in a team-sync test result, serialized with the names id, name,
 * title, description, members_total and members_excerpt. Instances come only from the nested
 * Builder. Its setters reject null strings at once, and build refuses to finish until every
 * property, membersTotal included, has been set.
 */
package org.zennoren.plugins.security.teams.sync.test;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import java.util.List;

/**
 * Package-private and final, so code outside the package reaches it only as
 * TeamSyncBackendTestGroupResult.
 */
final class AutoValue_TeamSyncBackendTestGroupResult extends TeamSyncBackendTestGroupResult {

  private final String id;

  private final String name;

  private final String title;

  private final String description;

  private final long membersTotal;

  private final ImmutableList<String> membersExcerpt;

  /**
   * Private: the only caller is Builder.build, after it has checked that every field is set.
   */
  private AutoValue_TeamSyncBackendTestGroupResult(
      String id,
      String name,
      String title,
      String description,
      long membersTotal,
      ImmutableList<String> membersExcerpt) {
    this.id = id;
    this.name = name;
    this.title = title;
    this.description = description;
    this.membersTotal = membersTotal;
    this.membersExcerpt = membersExcerpt;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("description")
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("members_total")
  @Override
  public long membersTotal() {
    return membersTotal;
  }

  @JsonProperty("members_excerpt")
  @Override
  public ImmutableList<String> membersExcerpt() {
    // Returns the ImmutableList the builder copied, so callers cannot change it.
    return membersExcerpt;
  }

  @Override
  public String toString() {
    // Lists every field, the member excerpt included, in declaration order.
    return "TeamSyncBackendTestGroupResult{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "membersTotal=" + membersTotal + ", "
        + "membersExcerpt=" + membersExcerpt
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares with any TeamSyncBackendTestGroupResult through its accessors. Every field is
    // non-null after build, so these equals calls cannot meet a null receiver.
    if (o instanceof TeamSyncBackendTestGroupResult) {
      TeamSyncBackendTestGroupResult that = (TeamSyncBackendTestGroupResult) o;
      return this.id.equals(that.id())
          && this.name.equals(that.name())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.membersTotal == that.membersTotal()
          && this.membersExcerpt.equals(that.membersExcerpt());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes in each field by multiplying by 1000003 and then XOR-ing, in the same field order that
    // equals compares.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit count into 32 bits: for 5, 5 >>> 32 is 0, and 0 ^ 5 gives 5.
    h$ ^= (int) ((membersTotal >>> 32) ^ membersTotal);
    h$ *= 1000003;
    h$ ^= membersExcerpt.hashCode();
    return h$;
  }

  static final class Builder extends TeamSyncBackendTestGroupResult.Builder {
    private String id;
    private String name;
    private String title;
    private String description;
    private long membersTotal;
    private ImmutableList<String> membersExcerpt;
    /**
     * Bit 0 records that membersTotal was set, since a primitive long has no null to mark it
     * unset.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public TeamSyncBackendTestGroupResult.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public TeamSyncBackendTestGroupResult.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public TeamSyncBackendTestGroupResult.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public TeamSyncBackendTestGroupResult.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public TeamSyncBackendTestGroupResult.Builder membersTotal(long membersTotal) {
      this.membersTotal = membersTotal;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public TeamSyncBackendTestGroupResult.Builder membersExcerpt(List<String> membersExcerpt) {
      // Copies the list; ImmutableList.copyOf throws NullPointerException on a null list or a null
      // element.
      this.membersExcerpt = ImmutableList.copyOf(membersExcerpt);
      return this;
    }
    @Override
    public TeamSyncBackendTestGroupResult build() {
      // set$0 != 1 means membersTotal was never called; bit 0 is the only bit in use.
      if (set$0 != 1
          || this.id == null
          || this.name == null
          || this.title == null
          || this.description == null
          || this.membersExcerpt == null) {
        // Names every missing property: a builder with only id and name set fails with "Missing
        // required properties: title description membersTotal membersExcerpt".
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.description == null) {
          missing.append(" description");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" membersTotal");
        }
        if (this.membersExcerpt == null) {
          missing.append(" membersExcerpt");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TeamSyncBackendTestGroupResult(
          this.id,
          this.name,
          this.title,
          this.description,
          this.membersTotal,
          this.membersExcerpt);
    }
  }

}
