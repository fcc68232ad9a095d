/*
 * Immutable group entry with an id and a GroupProfile, which Jackson binds to the accessors "id"
 * and "profile". The nested Builder gathers both values and rejects null in each setter. Its
 * build() creates an instance only once both values are present, and equals and hashCode rely on
 * that by using the fields directly.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_UserGroupsResponse extends UserGroupsResponse {

  private final String id;

  private final UserGroupsResponse.GroupProfile profile;

  /**
   * No checks here; the private constructor is reached only from build(), after both fields have
   * been verified.
   */
  private AutoValue_UserGroupsResponse(
      String id,
      UserGroupsResponse.GroupProfile profile) {
    this.id = id;
    this.profile = profile;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("profile")
  @Override
  public UserGroupsResponse.GroupProfile profile() {
    return profile;
  }

  @Override
  public String toString() {
    return "UserGroupsResponse{"
        + "id=" + id + ", "
        + "profile=" + profile
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any UserGroupsResponse and compares id, then profile, through its accessors; the &&
    // stops at the first mismatch.
    if (o instanceof UserGroupsResponse) {
      UserGroupsResponse that = (UserGroupsResponse) o;
      return this.id.equals(that.id())
          && this.profile.equals(that.profile());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= profile.hashCode();
    return h$;
  }

  static final class Builder extends UserGroupsResponse.Builder {
    private String id;
    private UserGroupsResponse.GroupProfile profile;
    Builder() {
    }
    @Override
    public UserGroupsResponse.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public UserGroupsResponse.Builder profile(UserGroupsResponse.GroupProfile profile) {
      if (profile == null) {
        throw new NullPointerException("Null profile");
      }
      this.profile = profile;
      return this;
    }
    @Override
    public UserGroupsResponse build() {
      // Setters cannot store null, so a field is null here only if its setter was never called;
      // e.g. a missing profile gives "Missing required properties: profile".
      if (this.id == null
          || this.profile == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.profile == null) {
          missing.append(" profile");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UserGroupsResponse(
          this.id,
          this.profile);
    }
  }

}
