/*
 * Innermost password wrapper of the create-user body: one non-null string written as "value",
 * equal to any Credentials.Value with the same string.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_CreateUserRequest_Credentials_Value extends CreateUserRequest.Credentials.Value {

  private final String value;

  AutoValue_CreateUserRequest_Credentials_Value(
      String value) {
    // Null fails at construction, so value() never returns null.
    if (value == null) {
      throw new NullPointerException("Null value");
    }
    this.value = value;
  }

  @JsonProperty("value")
  @Override
  public String value() {
    return value;
  }

  @Override
  public String toString() {
    return "Value{"
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Credentials.Value implementation is compared through its value() accessor.
    if (o instanceof CreateUserRequest.Credentials.Value) {
      CreateUserRequest.Credentials.Value that = (CreateUserRequest.Credentials.Value) o;
      return this.value.equals(that.value());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Single-field hash: 1 times 1000003, then XOR with the string's hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= value.hashCode();
    return h$;
  }

}
