/*
 * Abstract base for UsersResponse that holds one non-null set of users and gives value equality
 * over it. A concrete subclass supplies the instance type.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

abstract class $AutoValue_UsersResponse extends UsersResponse {

  private final Set<SimpleUserDto> users;

  $AutoValue_UsersResponse(
      Set<SimpleUserDto> users) {
    // Rejects null at construction, so users() never returns null and equals and hashCode can
    // dereference the field.
    if (users == null) {
      throw new NullPointerException("Null users");
    }
    this.users = users;
  }

  @JsonProperty
  @Override
  public Set<SimpleUserDto> users() {
    return users;
  }

  @Override
  public String toString() {
    return "UsersResponse{"
        + "users=" + users
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any UsersResponse and compares through users(), so instances of different subclasses
    // with equal sets are equal.
    if (o instanceof UsersResponse) {
      UsersResponse that = (UsersResponse) o;
      return this.users.equals(that.users());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, multiplies by 1000003 and XORs in the set's hash, which is consistent with
    // equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= users.hashCode();
    return h$;
  }
}
