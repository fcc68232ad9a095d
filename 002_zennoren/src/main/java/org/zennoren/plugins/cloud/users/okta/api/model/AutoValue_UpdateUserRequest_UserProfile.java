/*
 * Immutable pair of first and last name, which Jackson maps from the accessors as "firstName" and
 * "lastName". The nested Builder is the only way to construct it. Both setters throw
 * NullPointerException on null, and build() throws IllegalStateException naming whatever is still
 * unset. Because of that, equals and hashCode compare and hash both names without null handling.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_UpdateUserRequest_UserProfile extends UpdateUserRequest.UserProfile {

  private final String firstName;

  private final String lastName;

  private AutoValue_UpdateUserRequest_UserProfile(
      String firstName,
      String lastName) {
    this.firstName = firstName;
    this.lastName = lastName;
  }

  @JsonProperty("firstName")
  @Override
  public String firstName() {
    return firstName;
  }

  @JsonProperty("lastName")
  @Override
  public String lastName() {
    return lastName;
  }

  @Override
  public String toString() {
    return "UserProfile{"
        + "firstName=" + firstName + ", "
        + "lastName=" + lastName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UpdateUserRequest.UserProfile) {
      UpdateUserRequest.UserProfile that = (UpdateUserRequest.UserProfile) o;
      // Both names must match exactly, and String.equals is case-sensitive, so "Ann" and "ann"
      // differ.
      return this.firstName.equals(that.firstName())
          && this.lastName.equals(that.lastName());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Order matters: firstName is folded in before lastName, so swapping the two names generally
    // yields a different hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= firstName.hashCode();
    h$ *= 1000003;
    h$ ^= lastName.hashCode();
    return h$;
  }

  static final class Builder extends UpdateUserRequest.UserProfile.Builder {
    private String firstName;
    private String lastName;
    Builder() {
    }
    @Override
    public UpdateUserRequest.UserProfile.Builder firstName(String firstName) {
      if (firstName == null) {
        throw new NullPointerException("Null firstName");
      }
      this.firstName = firstName;
      return this;
    }
    @Override
    public UpdateUserRequest.UserProfile.Builder lastName(String lastName) {
      if (lastName == null) {
        throw new NullPointerException("Null lastName");
      }
      this.lastName = lastName;
      return this;
    }
    @Override
    public UpdateUserRequest.UserProfile build() {
      // Setting only lastName makes build() throw "Missing required properties: firstName"; with
      // neither set, both names are listed, firstName first.
      if (this.firstName == null
          || this.lastName == null) {
        StringBuilder missing = new StringBuilder();
        if (this.firstName == null) {
          missing.append(" firstName");
        }
        if (this.lastName == null) {
          missing.append(" lastName");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UpdateUserRequest_UserProfile(
          this.firstName,
          this.lastName);
    }
  }

}
