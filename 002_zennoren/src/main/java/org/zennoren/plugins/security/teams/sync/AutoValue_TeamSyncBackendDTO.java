/*
 * Immutable value type behind TeamSyncBackendDTO, tying an auth service backend id to a selection
 * type, a selection set, default roles and a backend config. Only id may be null, and it is the
 * Mongo _id via the @Id and @ObjectId accessor. The Builder checks non-null setters at once and
 * reports all missing required properties in one exception at build; set-typed inputs are copied
 * to ImmutableSets.
 */
package org.zennoren.plugins.security.teams.sync;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_TeamSyncBackendDTO extends TeamSyncBackendDTO {

  /**
   * Null until the DTO has been stored and given an id.
   */
  @Nullable
  private final String id;

  private final String authServiceBackendId;

  private final TeamSyncBackendDTO.SelectionType selectionType;

  private final ImmutableSet<String> selection;

  private final ImmutableSet<String> defaultRoles;

  private final TeamSyncBackendConfig config;

  private AutoValue_TeamSyncBackendDTO(
      @Nullable String id,
      String authServiceBackendId,
      TeamSyncBackendDTO.SelectionType selectionType,
      ImmutableSet<String> selection,
      ImmutableSet<String> defaultRoles,
      TeamSyncBackendConfig config) {
    this.id = id;
    this.authServiceBackendId = authServiceBackendId;
    this.selectionType = selectionType;
    this.selection = selection;
    this.defaultRoles = defaultRoles;
    this.config = config;
  }

  @JsonProperty("id")
  @Nullable
  @ObjectId
  @Id
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("auth_service_backend_id")
  @Override
  public String authServiceBackendId() {
    return authServiceBackendId;
  }

  @JsonProperty("selection_type")
  @Override
  public TeamSyncBackendDTO.SelectionType selectionType() {
    return selectionType;
  }

  @JsonProperty("selection")
  @Override
  public ImmutableSet<String> selection() {
    return selection;
  }

  @JsonProperty("default_roles")
  @Override
  public ImmutableSet<String> defaultRoles() {
    return defaultRoles;
  }

  @JsonProperty("config")
  @Override
  public TeamSyncBackendConfig config() {
    return config;
  }

  @Override
  public String toString() {
    return "TeamSyncBackendDTO{"
        + "id=" + id + ", "
        + "authServiceBackendId=" + authServiceBackendId + ", "
        + "selectionType=" + selectionType + ", "
        + "selection=" + selection + ", "
        + "defaultRoles=" + defaultRoles + ", "
        + "config=" + config
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TeamSyncBackendDTO) {
      TeamSyncBackendDTO that = (TeamSyncBackendDTO) o;
      // id is compared null-safely, and the other five fields must be non-null, which build
      // guarantees.
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.authServiceBackendId.equals(that.authServiceBackendId())
          && this.selectionType.equals(that.selectionType())
          && this.selection.equals(that.selection())
          && this.defaultRoles.equals(that.defaultRoles())
          && this.config.equals(that.config());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // A null id adds 0 before the next multiply, so unsaved DTOs with equal fields hash alike.
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= authServiceBackendId.hashCode();
    h$ *= 1000003;
    h$ ^= selectionType.hashCode();
    h$ *= 1000003;
    h$ ^= selection.hashCode();
    h$ *= 1000003;
    h$ ^= defaultRoles.hashCode();
    h$ *= 1000003;
    h$ ^= config.hashCode();
    return h$;
  }

  @Override
  public TeamSyncBackendDTO.Builder toBuilder() {
    return new AutoValue_TeamSyncBackendDTO.Builder(this);
  }

  static final class Builder extends TeamSyncBackendDTO.Builder {
    private String id;
    private String authServiceBackendId;
    private TeamSyncBackendDTO.SelectionType selectionType;
    private ImmutableSet<String> selection;
    private ImmutableSet<String> defaultRoles;
    private TeamSyncBackendConfig config;
    Builder() {
    }
    /**
     * Copies every field, including a null id, so toBuilder().build() yields an equal DTO.
     */
    private Builder(TeamSyncBackendDTO source) {
      this.id = source.id();
      this.authServiceBackendId = source.authServiceBackendId();
      this.selectionType = source.selectionType();
      this.selection = source.selection();
      this.defaultRoles = source.defaultRoles();
      this.config = source.config();
    }
    @Override
    public TeamSyncBackendDTO.Builder id(String id) {
      // Unlike the other setters it accepts null, leaving the built DTO without an id.
      this.id = id;
      return this;
    }
    @Override
    public TeamSyncBackendDTO.Builder authServiceBackendId(String authServiceBackendId) {
      if (authServiceBackendId == null) {
        throw new NullPointerException("Null authServiceBackendId");
      }
      this.authServiceBackendId = authServiceBackendId;
      return this;
    }
    @Override
    public TeamSyncBackendDTO.Builder selectionType(TeamSyncBackendDTO.SelectionType selectionType) {
      if (selectionType == null) {
        throw new NullPointerException("Null selectionType");
      }
      this.selectionType = selectionType;
      return this;
    }
    @Override
    public TeamSyncBackendDTO.Builder selection(Set<String> selection) {
      // ImmutableSet.copyOf throws NullPointerException for a null set and keeps one copy of each
      // duplicate, so the DTO does not change if the caller's set does.
      this.selection = ImmutableSet.copyOf(selection);
      return this;
    }
    @Override
    public TeamSyncBackendDTO.Builder defaultRoles(Set<String> defaultRoles) {
      this.defaultRoles = ImmutableSet.copyOf(defaultRoles);
      return this;
    }
    @Override
    public TeamSyncBackendDTO.Builder config(TeamSyncBackendConfig config) {
      if (config == null) {
        throw new NullPointerException("Null config");
      }
      this.config = config;
      return this;
    }
    @Override
    public TeamSyncBackendDTO build() {
      // Missing properties are gathered before throwing, so one failure names them all; with
      // selection and config unset the message is "Missing required properties: selection config".
      if (authServiceBackendId == null
          || selectionType == null
          || selection == null
          || defaultRoles == null
          || config == null) {
        StringBuilder missing = new StringBuilder();
        if (authServiceBackendId == null) {
          missing.append(" authServiceBackendId");
        }
        if (selectionType == null) {
          missing.append(" selectionType");
        }
        if (selection == null) {
          missing.append(" selection");
        }
        if (defaultRoles == null) {
          missing.append(" defaultRoles");
        }
        if (config == null) {
          missing.append(" config");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TeamSyncBackendDTO(
          this.id,
          this.authServiceBackendId,
          this.selectionType,
          this.selection,
          this.defaultRoles,
          this.config);
    }
  }

}
