/*
 * Immutable value class behind ADTeamSyncBackendConfig, holding four non-null strings. Its Builder
 * rejects a null argument on every setter and lists all unset properties when build() is called.
 * equals and hashCode are defined over all four values, and toBuilder() copies an existing
 * instance so single fields can be changed without affecting the original.
 */
package org.zennoren.plugins.security.teams.sync.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_ADTeamSyncBackendConfig extends ADTeamSyncBackendConfig {

  private final String type;

  private final String groupSearchBase;

  private final String groupSearchPattern;

  private final String teamNameAttribute;

  /**
   * Only the Builder calls this constructor, after build() has checked that every field is set, so
   * the fields are never null.
   */
  private AutoValue_ADTeamSyncBackendConfig(
      String type,
      String groupSearchBase,
      String groupSearchPattern,
      String teamNameAttribute) {
    this.type = type;
    this.groupSearchBase = groupSearchBase;
    this.groupSearchPattern = groupSearchPattern;
    this.teamNameAttribute = teamNameAttribute;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("group_search_base")
  @Override
  public String groupSearchBase() {
    return groupSearchBase;
  }

  @JsonProperty("group_search_pattern")
  @Override
  public String groupSearchPattern() {
    return groupSearchPattern;
  }

  @JsonProperty("team_name_attribute")
  @Override
  public String teamNameAttribute() {
    return teamNameAttribute;
  }

  @Override
  public String toString() {
    return "ADTeamSyncBackendConfig{"
        + "type=" + type + ", "
        + "groupSearchBase=" + groupSearchBase + ", "
        + "groupSearchPattern=" + groupSearchPattern + ", "
        + "teamNameAttribute=" + teamNameAttribute
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any ADTeamSyncBackendConfig, not just this class, by comparing all four values
    // through the accessors.
    if (o instanceof ADTeamSyncBackendConfig) {
      ADTeamSyncBackendConfig that = (ADTeamSyncBackendConfig) o;
      return this.type.equals(that.type())
          && this.groupSearchBase.equals(that.groupSearchBase())
          && this.groupSearchPattern.equals(that.groupSearchPattern())
          && this.teamNameAttribute.equals(that.teamNameAttribute());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds each field in a fixed order. h starts at 1, is multiplied by 1000003, and is XORed
    // with type's hash, giving 1000003 ^ type.hashCode(). The same multiply-then-XOR step then
    // repeats for groupSearchBase, groupSearchPattern and teamNameAttribute. Swapping two fields'
    // values changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= groupSearchBase.hashCode();
    h$ *= 1000003;
    h$ ^= groupSearchPattern.hashCode();
    h$ *= 1000003;
    h$ ^= teamNameAttribute.hashCode();
    return h$;
  }

  /**
   * The returned Builder starts with all four values already set, so build() succeeds even if no
   * setter is called.
   */
  @Override
  public ADTeamSyncBackendConfig.Builder toBuilder() {
    return new AutoValue_ADTeamSyncBackendConfig.Builder(this);
  }

  static final class Builder extends ADTeamSyncBackendConfig.Builder {
    private String type;
    private String groupSearchBase;
    private String groupSearchPattern;
    private String teamNameAttribute;
    /**
     * Starts with every field null; ADTeamSyncBackendConfig.Builder.create() uses it and fills in
     * type and teamNameAttribute.
     */
    Builder() {
    }
    private Builder(ADTeamSyncBackendConfig source) {
      this.type = source.type();
      this.groupSearchBase = source.groupSearchBase();
      this.groupSearchPattern = source.groupSearchPattern();
      this.teamNameAttribute = source.teamNameAttribute();
    }
    @Override
    public ADTeamSyncBackendConfig.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ADTeamSyncBackendConfig.Builder groupSearchBase(String groupSearchBase) {
      if (groupSearchBase == null) {
        throw new NullPointerException("Null groupSearchBase");
      }
      this.groupSearchBase = groupSearchBase;
      return this;
    }
    @Override
    public ADTeamSyncBackendConfig.Builder groupSearchPattern(String groupSearchPattern) {
      if (groupSearchPattern == null) {
        throw new NullPointerException("Null groupSearchPattern");
      }
      this.groupSearchPattern = groupSearchPattern;
      return this;
    }
    @Override
    public ADTeamSyncBackendConfig.Builder teamNameAttribute(String teamNameAttribute) {
      if (teamNameAttribute == null) {
        throw new NullPointerException("Null teamNameAttribute");
      }
      this.teamNameAttribute = teamNameAttribute;
      return this;
    }
    @Override
    public ADTeamSyncBackendConfig build() {
      // Instead of stopping at the first missing property, all of them are gathered into one
      // message. For example, if only the type and team name are set, the message reads "Missing
      // required properties: groupSearchBase groupSearchPattern". Through create(), only those two
      // can be missing.
      if (this.type == null
          || this.groupSearchBase == null
          || this.groupSearchPattern == null
          || this.teamNameAttribute == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.groupSearchBase == null) {
          missing.append(" groupSearchBase");
        }
        if (this.groupSearchPattern == null) {
          missing.append(" groupSearchPattern");
        }
        if (this.teamNameAttribute == null) {
          missing.append(" teamNameAttribute");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ADTeamSyncBackendConfig(
          this.type,
          this.groupSearchBase,
          this.groupSearchPattern,
          this.teamNameAttribute);
    }
  }

}
