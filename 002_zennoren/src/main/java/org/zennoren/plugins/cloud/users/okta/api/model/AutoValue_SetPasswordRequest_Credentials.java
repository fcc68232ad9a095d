/*
 * Immutable holder of one password Value, written by Jackson under "password". Unlike the request
 * classes it has no builder, so the package-private constructor does its own null check.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_SetPasswordRequest_Credentials extends SetPasswordRequest.Credentials {

  private final SetPasswordRequest.Credentials.Value password;

  AutoValue_SetPasswordRequest_Credentials(
      SetPasswordRequest.Credentials.Value password) {
    if (password == null) {
      throw new NullPointerException("Null password");
    }
    this.password = password;
  }

  @JsonProperty("password")
  @Override
  public SetPasswordRequest.Credentials.Value password() {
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
    // Equal to any Credentials whose password() equals this one; hashCode below uses the same
    // single field, so equal objects hash alike.
    if (o instanceof SetPasswordRequest.Credentials) {
      SetPasswordRequest.Credentials that = (SetPasswordRequest.Credentials) o;
      return this.password.equals(that.password());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= password.hashCode();
    return h$;
  }

}
