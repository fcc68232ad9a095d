/*
 * Immutable profile read from a list-users response, holding only the login.
 * ListUsersResponse.UserProfile points Jackson at this Builder: Jackson creates it, calls login
 * with the JSON value and then calls build. The login is required at both points.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_ListUsersResponse_UserProfile extends ListUsersResponse.UserProfile {

  private final String login;

  private AutoValue_ListUsersResponse_UserProfile(
      String login) {
    this.login = login;
  }

  @JsonProperty("login")
  @Override
  public String login() {
    return login;
  }

  @Override
  public String toString() {
    return "UserProfile{"
        + "login=" + login
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ListUsersResponse.UserProfile) {
      ListUsersResponse.UserProfile that = (ListUsersResponse.UserProfile) o;
      // Both sides are guaranteed a non-null login by the builder, so String.equals is called
      // without a guard.
      return this.login.equals(that.login());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With one field the result is 1000003 ^ login.hashCode(). For example, a login hashing to 5
    // gives 1000006.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= login.hashCode();
    return h$;
  }

  static final class Builder extends ListUsersResponse.UserProfile.Builder {
    private String login;
    Builder() {
    }
    @Override
    public ListUsersResponse.UserProfile.Builder login(String login) {
      // A JSON "login": null reaches this setter during deserialization and fails here with a
      // NullPointerException.
      if (login == null) {
        throw new NullPointerException("Null login");
      }
      this.login = login;
      return this;
    }
    @Override
    public ListUsersResponse.UserProfile build() {
      // A JSON profile with no login key never calls the setter, so deserialization fails here
      // with "Missing required properties: login".
      if (login == null) {
        StringBuilder missing = new StringBuilder();
        missing.append(" login");
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ListUsersResponse_UserProfile(
          this.login);
    }
  }

}
