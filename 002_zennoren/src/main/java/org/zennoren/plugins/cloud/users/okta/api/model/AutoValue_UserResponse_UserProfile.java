/*
 * Immutable user profile with three optional strings: first name, last name and display name. Its
 * Builder defaults every field to Optional.empty and wraps each value passed to a setter with
 * Optional.ofNullable. A profile can therefore be built from any subset of the three values, while
 * equals, hashCode and toString always operate on non-null Optional objects.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import javax.annotation.Nullable;

final class AutoValue_UserResponse_UserProfile extends UserResponse.UserProfile {

  /**
   * Each of the three fields is an Optional that is never null. An absent value is stored as
   * Optional.empty.
   */
  private final Optional<String> firstName;

  private final Optional<String> lastName;

  private final Optional<String> displayName;

  private AutoValue_UserResponse_UserProfile(
      Optional<String> firstName,
      Optional<String> lastName,
      Optional<String> displayName) {
    this.firstName = firstName;
    this.lastName = lastName;
    this.displayName = displayName;
  }

  @JsonProperty("firstName")
  @Override
  public Optional<String> firstName() {
    return firstName;
  }

  @JsonProperty("lastName")
  @Override
  public Optional<String> lastName() {
    return lastName;
  }

  @JsonProperty("displayName")
  @Override
  public Optional<String> displayName() {
    return displayName;
  }

  @Override
  public String toString() {
    return "UserProfile{"
        + "firstName=" + firstName + ", "
        + "lastName=" + lastName + ", "
        + "displayName=" + displayName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the other object's accessors, so a profile with only a first name equals
    // another with the same first name and the other two fields empty.
    if (o instanceof UserResponse.UserProfile) {
      UserResponse.UserProfile that = (UserResponse.UserProfile) o;
      return this.firstName.equals(that.firstName())
          && this.lastName.equals(that.lastName())
          && this.displayName.equals(that.displayName());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each Optional contributes its own hashCode. An empty Optional hashes to 0, so for empty
    // fields only the multiplications by 1000003 change the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= firstName.hashCode();
    h$ *= 1000003;
    h$ ^= lastName.hashCode();
    h$ *= 1000003;
    h$ ^= displayName.hashCode();
    return h$;
  }

  static final class Builder extends UserResponse.UserProfile.Builder {
    /**
     * Defaults to empty, so a builder that never sets a name still produces a usable profile.
     */
    private Optional<String> firstName = Optional.empty();
    private Optional<String> lastName = Optional.empty();
    private Optional<String> displayName = Optional.empty();
    Builder() {
    }
    @Override
    public UserResponse.UserProfile.Builder firstName(@Nullable String firstName) {
      // null and a missing value end up identical. firstName(null) stores Optional.empty, and a
      // later call overwrites an earlier one.
      this.firstName = Optional.ofNullable(firstName);
      return this;
    }
    @Override
    public UserResponse.UserProfile.Builder lastName(@Nullable String lastName) {
      this.lastName = Optional.ofNullable(lastName);
      return this;
    }
    @Override
    public UserResponse.UserProfile.Builder displayName(@Nullable String displayName) {
      this.displayName = Optional.ofNullable(displayName);
      return this;
    }
    @Override
    public UserResponse.UserProfile build() {
      return new AutoValue_UserResponse_UserProfile(
          this.firstName,
          this.lastName,
          this.displayName);
    }
  }

}
