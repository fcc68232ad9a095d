/*
 * Immutable credentials body for user creation. It holds one password value that Jackson writes as
 * {"password": {"value": ...}}, refuses null, and compares through the nested value.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_CreateUserRequest_Credentials extends CreateUserRequest.Credentials {

  private final CreateUserRequest.Credentials.Value password;

  AutoValue_CreateUserRequest_Credentials(
      CreateUserRequest.Credentials.Value password) {
    // Refusing null keeps equals, hashCode and serialisation free of null checks.
    if (password == null) {
      throw new NullPointerException("Null password");
    }
    this.password = password;
  }

  @JsonProperty("password")
  @Override
  public CreateUserRequest.Credentials.Value password() {
    return password;
  }

  @Override
  public String toString() {
    return "Credentials{"
        + "password=" + password
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CreateUserRequest.Credentials) {
      CreateUserRequest.Credentials that = (CreateUserRequest.Credentials) o;
      // Delegates to Credentials.Value.equals, so two credentials match when their password
      // strings match.
      return this.password.equals(that.password());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash multiplies by 1000003 and XORs in the nested value's hash, which itself depends
    // only on the password string.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= password.hashCode();
    return h$;
  }

}
