/*
 * Immutable value class behind CreateUserRequest. It carries the new user's profile, the password
 * credentials and the set of group ids. The nested Builder refuses null for each property, and
 * build refuses to finish until all three are present. As a result, toString, equals and hashCode
 * rely on non-null fields.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

final class AutoValue_CreateUserRequest extends CreateUserRequest {

  private final CreateUserRequest.UserProfile profile;

  private final CreateUserRequest.Credentials credentials;

  /**
   * Holds whatever Set instance the builder received. Equality uses Set.equals, so two requests
   * with the same ids in a different insertion order are equal.
   */
  private final Set<String> groupIds;

  /**
   * Private and reached only through Builder.build, which guarantees that all three arguments are
   * non-null.
   */
  private AutoValue_CreateUserRequest(
      CreateUserRequest.UserProfile profile,
      CreateUserRequest.Credentials credentials,
      Set<String> groupIds) {
    this.profile = profile;
    this.credentials = credentials;
    this.groupIds = groupIds;
  }

  @JsonProperty("profile")
  @Override
  public CreateUserRequest.UserProfile profile() {
    return profile;
  }

  @JsonProperty("credentials")
  @Override
  public CreateUserRequest.Credentials credentials() {
    return credentials;
  }

  @JsonProperty("groupIds")
  @Override
  public Set<String> groupIds() {
    return groupIds;
  }

  @Override
  public String toString() {
    return "CreateUserRequest{"
        + "profile=" + profile + ", "
        + "credentials=" + credentials + ", "
        + "groupIds=" + groupIds
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any CreateUserRequest through its accessors. All three parts must match,
    // and each uses its own equals.
    if (o instanceof CreateUserRequest) {
      CreateUserRequest that = (CreateUserRequest) o;
      return this.profile.equals(that.profile())
          && this.credentials.equals(that.credentials())
          && this.groupIds.equals(that.groupIds());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the three field hashes in declaration order. Each step multiplies the running value by
    // 1000003, with wrapping int overflow, and then XORs in the next hash. Reordering these steps
    // would change the hash but not the equals result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= profile.hashCode();
    h$ *= 1000003;
    h$ ^= credentials.hashCode();
    h$ *= 1000003;
    h$ ^= groupIds.hashCode();
    return h$;
  }

  static final class Builder extends CreateUserRequest.Builder {
    private CreateUserRequest.UserProfile profile;
    private CreateUserRequest.Credentials credentials;
    private Set<String> groupIds;
    Builder() {
    }
    @Override
    public CreateUserRequest.Builder profile(CreateUserRequest.UserProfile profile) {
      if (profile == null) {
        throw new NullPointerException("Null profile");
      }
      this.profile = profile;
      return this;
    }
    @Override
    public CreateUserRequest.Builder credentials(CreateUserRequest.Credentials credentials) {
      if (credentials == null) {
        throw new NullPointerException("Null credentials");
      }
      this.credentials = credentials;
      return this;
    }
    @Override
    public CreateUserRequest.Builder groupIds(Set<String> groupIds) {
      // An empty set passes this check and is accepted. Only a missing set is refused.
      if (groupIds == null) {
        throw new NullPointerException("Null groupIds");
      }
      this.groupIds = groupIds;
      return this;
    }
    @Override
    public CreateUserRequest build() {
      // Collects every unset property before throwing. For example, a builder given only a profile
      // fails with "Missing required properties: credentials groupIds".
      if (profile == null
          || credentials == null
          || groupIds == null) {
        StringBuilder missing = new StringBuilder();
        if (profile == null) {
          missing.append(" profile");
        }
        if (credentials == null) {
          missing.append(" credentials");
        }
        if (groupIds == null) {
          missing.append(" groupIds");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CreateUserRequest(
          this.profile,
          this.credentials,
          this.groupIds);
    }
  }

}
