/*
 * Concrete immutable team value with its mutable builder. The builder rejects null for name,
 * description and type as they are set. It copies users and roles into immutable sets and wraps
 * the auth service id and uid in Optionals. build refuses to create a team while name,
 * description, type, users or roles is still unset. toBuilder starts a builder from an existing
 * team, so a changed copy can be built.
 */
package org.zennoren.plugins.security.teams;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_TeamDTO extends TeamDTO {

  /**
   * Only the id may be null. equals and hashCode handle that case.
   */
  @Nullable
  private final String id;

  private final String name;

  private final String description;

  private final TeamDTO.Type type;

  private final Optional<String> authServiceId;

  private final Optional<String> authServiceUid;

  private final ImmutableSet<String> users;

  private final ImmutableSet<String> roles;

  /**
   * The constructor itself checks nothing. It relies on build having rejected missing values
   * first.
   */
  private AutoValue_TeamDTO(
      @Nullable String id,
      String name,
      String description,
      TeamDTO.Type type,
      Optional<String> authServiceId,
      Optional<String> authServiceUid,
      ImmutableSet<String> users,
      ImmutableSet<String> roles) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.type = type;
    this.authServiceId = authServiceId;
    this.authServiceUid = authServiceUid;
    this.users = users;
    this.roles = roles;
  }

  @JsonProperty("id")
  @Nullable
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("description")
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("type")
  @Override
  public TeamDTO.Type type() {
    return type;
  }

  @JsonProperty("auth_service_id")
  @Override
  public Optional<String> authServiceId() {
    return authServiceId;
  }

  @JsonProperty("auth_service_uid")
  @Override
  public Optional<String> authServiceUid() {
    return authServiceUid;
  }

  @JsonProperty("users")
  @Override
  public ImmutableSet<String> users() {
    return users;
  }

  @JsonProperty("roles")
  @Override
  public ImmutableSet<String> roles() {
    return roles;
  }

  @Override
  public String toString() {
    return "TeamDTO{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "description=" + description + ", "
        + "type=" + type + ", "
        + "authServiceId=" + authServiceId + ", "
        + "authServiceUid=" + authServiceUid + ", "
        + "users=" + users + ", "
        + "roles=" + roles
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares with any TeamDTO, field by field, through its accessors. Two null ids count as
    // equal. Users and roles are compared as sets, so their order does not matter.
    if (o instanceof TeamDTO) {
      TeamDTO that = (TeamDTO) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.name.equals(that.name())
          && this.description.equals(that.description())
          && this.type.equals(that.type())
          && this.authServiceId.equals(that.authServiceId())
          && this.authServiceUid.equals(that.authServiceUid())
          && this.users.equals(that.users())
          && this.roles.equals(that.roles());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same scheme as equals, field by field in declaration order: multiply by 1000003, then XOR
    // the field's hash, with 0 for a null id. Teams that are equal therefore hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= authServiceId.hashCode();
    h$ *= 1000003;
    h$ ^= authServiceUid.hashCode();
    h$ *= 1000003;
    h$ ^= users.hashCode();
    h$ *= 1000003;
    h$ ^= roles.hashCode();
    return h$;
  }

  @Override
  public TeamDTO.Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * The auth service fields start out as empty Optionals rather than null, so they never block
   * build. Every other field starts as null and must be set before build.
   */
  static final class Builder extends TeamDTO.Builder {
    private String id;
    private String name;
    private String description;
    private TeamDTO.Type type;
    private Optional<String> authServiceId = Optional.empty();
    private Optional<String> authServiceUid = Optional.empty();
    private ImmutableSet<String> users;
    private ImmutableSet<String> roles;
    Builder() {
    }
    /**
     * Takes the source's immutable sets and Optionals as they are. Because they cannot change, the
     * copy stays independent of the source.
     */
    private Builder(TeamDTO source) {
      this.id = source.id();
      this.name = source.name();
      this.description = source.description();
      this.type = source.type();
      this.authServiceId = source.authServiceId();
      this.authServiceUid = source.authServiceUid();
      this.users = source.users();
      this.roles = source.roles();
    }
    @Override
    public TeamDTO.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public TeamDTO.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public TeamDTO.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public TeamDTO.Builder type(TeamDTO.Type type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public TeamDTO.Builder authServiceId(@Nullable String authServiceId) {
      this.authServiceId = Optional.ofNullable(authServiceId);
      return this;
    }
    @Override
    public TeamDTO.Builder authServiceUid(@Nullable String authServiceUid) {
      this.authServiceUid = Optional.ofNullable(authServiceUid);
      return this;
    }
    @Override
    public TeamDTO.Builder users(Set<String> users) {
      this.users = ImmutableSet.copyOf(users);
      return this;
    }
    @Override
    public TeamDTO.Builder roles(Set<String> roles) {
      this.roles = ImmutableSet.copyOf(roles);
      return this;
    }
    @Override
    public TeamDTO build() {
      // Collects every missing name before throwing, so one exception lists them all. For example,
      // a bare builder with only name set fails with "Missing required properties: description
      // type users roles".
      if (this.name == null
          || this.description == null
          || this.type == null
          || this.users == null
          || this.roles == null) {
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.description == null) {
          missing.append(" description");
        }
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.users == null) {
          missing.append(" users");
        }
        if (this.roles == null) {
          missing.append(" roles");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TeamDTO(
          this.id,
          this.name,
          this.description,
          this.type,
          this.authServiceId,
          this.authServiceUid,
          this.users,
          this.roles);
    }
  }

}
