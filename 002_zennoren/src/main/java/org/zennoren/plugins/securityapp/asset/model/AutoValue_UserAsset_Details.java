/*
 * Immutable value holding a user asset's details: a required type string, an optional first and
 * last name, and optional lists of user ids, usernames and email addresses. The constructor
 * rejects only a null type. Equals, hashCode and toString accept null for the other five fields,
 * and each accessor carries its snake_case JSON name.
 */
package org.zennoren.plugins.securityapp.asset.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;

final class AutoValue_UserAsset_Details extends UserAsset.Details {

  private final String type;

  @Nullable
  private final String firstName;

  @Nullable
  private final String lastName;

  @Nullable
  private final List<String> userIds;

  @Nullable
  private final List<String> usernames;

  @Nullable
  private final List<String> emailAddresses;

  AutoValue_UserAsset_Details(
      String type,
      @Nullable String firstName,
      @Nullable String lastName,
      @Nullable List<String> userIds,
      @Nullable List<String> usernames,
      @Nullable List<String> emailAddresses) {
    if (type == null) {
      // The type is the one field that may not be null, and the check runs before any assignment.
      throw new NullPointerException("Null type");
    }
    this.type = type;
    this.firstName = firstName;
    this.lastName = lastName;
    // The three lists keep the caller's references, so changing such a list afterwards also
    // changes what the accessors return and what equals and hashCode see.
    this.userIds = userIds;
    this.usernames = usernames;
    this.emailAddresses = emailAddresses;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("first_name")
  @Nullable
  @Override
  public String firstName() {
    return firstName;
  }

  @JsonProperty("last_name")
  @Nullable
  @Override
  public String lastName() {
    return lastName;
  }

  @JsonProperty("user_ids")
  @Nullable
  @Override
  public List<String> userIds() {
    return userIds;
  }

  @JsonProperty("usernames")
  @Nullable
  @Override
  public List<String> usernames() {
    return usernames;
  }

  @JsonProperty("email_addresses")
  @Nullable
  @Override
  public List<String> emailAddresses() {
    return emailAddresses;
  }

  @Override
  public String toString() {
    return "Details{"
        + "type=" + type + ", "
        + "firstName=" + firstName + ", "
        + "lastName=" + lastName + ", "
        + "userIds=" + userIds + ", "
        + "usernames=" + usernames + ", "
        + "emailAddresses=" + emailAddresses
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any UserAsset.Details implementation is compared field by field through its accessors; a
    // null matches only a null, so a null list and an empty list are unequal.
    if (o instanceof UserAsset.Details) {
      UserAsset.Details that = (UserAsset.Details) o;
      return this.type.equals(that.type())
          && (this.firstName == null ? that.firstName() == null : this.firstName.equals(that.firstName()))
          && (this.lastName == null ? that.lastName() == null : this.lastName.equals(that.lastName()))
          && (this.userIds == null ? that.userIds() == null : this.userIds.equals(that.userIds()))
          && (this.usernames == null ? that.usernames() == null : this.usernames.equals(that.usernames()))
          && (this.emailAddresses == null ? that.emailAddresses() == null : this.emailAddresses.equals(that.emailAddresses()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each of the six fields, in declaration order, multiplies the running value by 1000003 and
    // XORs in its hash, with 0 for null; when only the type is set, the last five steps just
    // multiply, so the type hash still shapes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= (firstName == null) ? 0 : firstName.hashCode();
    h$ *= 1000003;
    h$ ^= (lastName == null) ? 0 : lastName.hashCode();
    h$ *= 1000003;
    h$ ^= (userIds == null) ? 0 : userIds.hashCode();
    h$ *= 1000003;
    h$ ^= (usernames == null) ? 0 : usernames.hashCode();
    h$ *= 1000003;
    h$ ^= (emailAddresses == null) ? 0 : emailAddresses.hashCode();
    return h$;
  }

}
