/*
 * Immutable group profile holding an optional name and description. Unlike the required-field
 * value classes, its Builder starts both fields as Optional.empty, and its setters accept null by
 * wrapping it. build therefore never fails, and the instance methods always see non-null Optional
 * objects.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import javax.annotation.Nullable;

final class AutoValue_UserGroupsResponse_GroupProfile extends UserGroupsResponse.GroupProfile {

  /**
   * Never null itself. An absent name is Optional.empty, which keeps equals and hashCode free of
   * null checks.
   */
  private final Optional<String> name;

  private final Optional<String> description;

  private AutoValue_UserGroupsResponse_GroupProfile(
      Optional<String> name,
      Optional<String> description) {
    this.name = name;
    this.description = description;
  }

  @JsonProperty("name")
  @Override
  public Optional<String> name() {
    return name;
  }

  @JsonProperty("description")
  @Override
  public Optional<String> description() {
    return description;
  }

  @Override
  public String toString() {
    return "GroupProfile{"
        + "name=" + name + ", "
        + "description=" + description
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UserGroupsResponse.GroupProfile) {
      UserGroupsResponse.GroupProfile that = (UserGroupsResponse.GroupProfile) o;
      // Optional.equals treats two empty values as equal. For example, two profiles with no name
      // and the same description compare equal.
      return this.name.equals(that.name())
          && this.description.equals(that.description());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    return h$;
  }

  static final class Builder extends UserGroupsResponse.GroupProfile.Builder {
    /**
     * The empty default lets build succeed when name is never called, which is unlike the required
     * properties elsewhere, where an unset value blocks build.
     */
    private Optional<String> name = Optional.empty();
    private Optional<String> description = Optional.empty();
    Builder() {
    }
    @Override
    public UserGroupsResponse.GroupProfile.Builder name(@Nullable String name) {
      // Passing null here stores Optional.empty, so calling name(null) after name("ops") clears
      // the earlier value.
      this.name = Optional.ofNullable(name);
      return this;
    }
    @Override
    public UserGroupsResponse.GroupProfile.Builder description(@Nullable String description) {
      this.description = Optional.ofNullable(description);
      return this;
    }
    @Override
    public UserGroupsResponse.GroupProfile build() {
      return new AutoValue_UserGroupsResponse_GroupProfile(
          this.name,
          this.description);
    }
  }

}
