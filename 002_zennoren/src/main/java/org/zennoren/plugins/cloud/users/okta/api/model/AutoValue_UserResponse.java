/*
 * Immutable single-user value with id, status and profile, mapped by Jackson to JSON names
 * matching the accessors. Construction goes through the nested Builder. It checks every value for
 * null on the way in, and build() checks again that all three were supplied.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_UserResponse extends UserResponse {

  private final String id;

  private final String status;

  private final UserResponse.UserProfile profile;

  private AutoValue_UserResponse(
      String id,
      String status,
      UserResponse.UserProfile profile) {
    // Fields are assigned without checks because build() has already ensured all three are
    // non-null; equals and hashCode depend on this.
    this.id = id;
    this.status = status;
    this.profile = profile;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("status")
  @Override
  public String status() {
    return status;
  }

  @JsonProperty("profile")
  @Override
  public UserResponse.UserProfile profile() {
    return profile;
  }

  @Override
  public String toString() {
    return "UserResponse{"
        + "id=" + id + ", "
        + "status=" + status + ", "
        + "profile=" + profile
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UserResponse) {
      UserResponse that = (UserResponse) o;
      return this.id.equals(that.id())
          && this.status.equals(that.status())
          && this.profile.equals(that.profile());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Three rounds of multiplying by 1000003 and then XOR, in the order id, status, profile;
    // swapping the id and status strings therefore generally changes the hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= status.hashCode();
    h$ *= 1000003;
    h$ ^= profile.hashCode();
    return h$;
  }

  static final class Builder extends UserResponse.Builder {
    private String id;
    private String status;
    private UserResponse.UserProfile profile;
    Builder() {
    }
    @Override
    public UserResponse.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public UserResponse.Builder status(String status) {
      if (status == null) {
        throw new NullPointerException("Null status");
      }
      this.status = status;
      return this;
    }
    @Override
    public UserResponse.Builder profile(UserResponse.UserProfile profile) {
      if (profile == null) {
        throw new NullPointerException("Null profile");
      }
      this.profile = profile;
      return this;
    }
    @Override
    public UserResponse build() {
      // The three checks run independently, so every absent property is reported at once; e.g.
      // "Missing required properties: status profile" when only id was set.
      if (this.id == null
          || this.status == null
          || this.profile == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.status == null) {
          missing.append(" status");
        }
        if (this.profile == null) {
          missing.append(" profile");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UserResponse(
          this.id,
          this.status,
          this.profile);
    }
  }

}
