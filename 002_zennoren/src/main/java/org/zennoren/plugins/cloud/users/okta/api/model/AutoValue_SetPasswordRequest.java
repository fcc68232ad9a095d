/*
 * Immutable request wrapper around a single Credentials object, exposed to Jackson as
 * "credentials". It is built through the nested Builder: the setter rejects null, and build()
 * throws IllegalStateException when credentials was never set. That is what lets equals and
 * hashCode call methods on credentials unguarded.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_SetPasswordRequest extends SetPasswordRequest {

  private final SetPasswordRequest.Credentials credentials;

  private AutoValue_SetPasswordRequest(
      SetPasswordRequest.Credentials credentials) {
    this.credentials = credentials;
  }

  @JsonProperty("credentials")
  @Override
  public SetPasswordRequest.Credentials credentials() {
    return credentials;
  }

  @Override
  public String toString() {
    return "SetPasswordRequest{"
        + "credentials=" + credentials
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any SetPasswordRequest counts, so equality rests on the credentials alone, read through the
    // other side's accessor.
    if (o instanceof SetPasswordRequest) {
      SetPasswordRequest that = (SetPasswordRequest) o;
      return this.credentials.equals(that.credentials());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= credentials.hashCode();
    return h$;
  }

  static final class Builder extends SetPasswordRequest.Builder {
    private SetPasswordRequest.Credentials credentials;
    Builder() {
    }
    @Override
    public SetPasswordRequest.Builder credentials(SetPasswordRequest.Credentials credentials) {
      if (credentials == null) {
        throw new NullPointerException("Null credentials");
      }
      this.credentials = credentials;
      return this;
    }
    @Override
    public SetPasswordRequest build() {
      if (this.credentials == null) {
        // With a single required property the message is fixed: "Missing required properties:
        // credentials".
        String missing = " credentials";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SetPasswordRequest(
          this.credentials);
    }
  }

}
