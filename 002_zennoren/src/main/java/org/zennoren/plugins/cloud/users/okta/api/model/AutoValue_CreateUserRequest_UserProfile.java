/*
 * Immutable profile of a user to create, written by Jackson with the keys login, email, firstName
 * and lastName. Instances come only from the nested Builder. Its setters reject null at once and
 * its build() fails if any of the four fields was never set, so each built profile has four
 * non-null fields, which equals and hashCode rely on.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_CreateUserRequest_UserProfile extends CreateUserRequest.UserProfile {

  private final String login;

  private final String email;

  private final String firstName;

  private final String lastName;

  /**
   * Private, so build() is the only way to create one; no null checks are made here because the
   * builder has already done them.
   */
  private AutoValue_CreateUserRequest_UserProfile(
      String login,
      String email,
      String firstName,
      String lastName) {
    this.login = login;
    this.email = email;
    this.firstName = firstName;
    this.lastName = lastName;
  }

  /**
   * Jackson uses these names as given, so the two name fields appear in camel case in the request
   * body.
   */
  @JsonProperty("login")
  @Override
  public String login() {
    return login;
  }

  @JsonProperty("email")
  @Override
  public String email() {
    return email;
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
        + "login=" + login + ", "
        + "email=" + email + ", "
        + "firstName=" + firstName + ", "
        + "lastName=" + lastName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CreateUserRequest.UserProfile) {
      CreateUserRequest.UserProfile that = (CreateUserRequest.UserProfile) o;
      // All four fields must match, compared against any UserProfile implementation through its
      // accessors.
      return this.login.equals(that.login())
          && this.email.equals(that.email())
          && this.firstName.equals(that.firstName())
          && this.lastName.equals(that.lastName());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying the running hash by 1000003 and XORing in the field's
    // hash, so field order affects the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= login.hashCode();
    h$ *= 1000003;
    h$ ^= email.hashCode();
    h$ *= 1000003;
    h$ ^= firstName.hashCode();
    h$ *= 1000003;
    h$ ^= lastName.hashCode();
    return h$;
  }

  /**
   * Mutable builder; setters return it for chaining, and calling one again overwrites the earlier
   * value.
   */
  static final class Builder extends CreateUserRequest.UserProfile.Builder {
    private String login;
    private String email;
    private String firstName;
    private String lastName;
    Builder() {
    }
    @Override
    public CreateUserRequest.UserProfile.Builder login(String login) {
      // Each setter rejects null, so a null argument fails at the call that passed it: login(null)
      // throws "Null login".
      if (login == null) {
        throw new NullPointerException("Null login");
      }
      this.login = login;
      return this;
    }
    @Override
    public CreateUserRequest.UserProfile.Builder email(String email) {
      if (email == null) {
        throw new NullPointerException("Null email");
      }
      this.email = email;
      return this;
    }
    @Override
    public CreateUserRequest.UserProfile.Builder firstName(String firstName) {
      if (firstName == null) {
        throw new NullPointerException("Null firstName");
      }
      this.firstName = firstName;
      return this;
    }
    @Override
    public CreateUserRequest.UserProfile.Builder lastName(String lastName) {
      if (lastName == null) {
        throw new NullPointerException("Null lastName");
      }
      this.lastName = lastName;
      return this;
    }
    @Override
    public CreateUserRequest.UserProfile build() {
      // Setters never store null, so a null field here means that setter was never called.
      if (this.login == null
          || this.email == null
          || this.firstName == null
          || this.lastName == null) {
        // Lists each missing name in declaration order: with only email and lastName unset the
        // message is "Missing required properties: email lastName".
        StringBuilder missing = new StringBuilder();
        if (this.login == null) {
          missing.append(" login");
        }
        if (this.email == null) {
          missing.append(" email");
        }
        if (this.firstName == null) {
          missing.append(" firstName");
        }
        if (this.lastName == null) {
          missing.append(" lastName");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The checked values go to the private constructor; the builder stays usable and can build
      // again.
      return new AutoValue_CreateUserRequest_UserProfile(
          this.login,
          this.email,
          this.firstName,
          this.lastName);
    }
  }

}
