/*
 * Immutable request carrying one UserProfile, serialized by Jackson as "profile". The nested
 * Builder rejects a null profile at the setter and an unset one at build(), so the field read by
 * equals and hashCode is never null.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_UpdateUserRequest extends UpdateUserRequest {

  private final UpdateUserRequest.UserProfile profile;

  private AutoValue_UpdateUserRequest(
      UpdateUserRequest.UserProfile profile) {
    this.profile = profile;
  }

  @JsonProperty("profile")
  @Override
  public UpdateUserRequest.UserProfile profile() {
    return profile;
  }

  @Override
  public String toString() {
    return "UpdateUserRequest{"
        + "profile=" + profile
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares with any UpdateUserRequest through its profile() accessor, so equality depends only
    // on the profiles.
    if (o instanceof UpdateUserRequest) {
      UpdateUserRequest that = (UpdateUserRequest) o;
      return this.profile.equals(that.profile());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= profile.hashCode();
    return h$;
  }

  static final class Builder extends UpdateUserRequest.Builder {
    private UpdateUserRequest.UserProfile profile;
    Builder() {
    }
    @Override
    public UpdateUserRequest.Builder profile(UpdateUserRequest.UserProfile profile) {
      if (profile == null) {
        throw new NullPointerException("Null profile");
      }
      this.profile = profile;
      return this;
    }
    @Override
    public UpdateUserRequest build() {
      // A builder used without calling profile() fails here with "Missing required properties:
      // profile".
      if (this.profile == null) {
        String missing = " profile";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UpdateUserRequest(
          this.profile);
    }
  }

}
