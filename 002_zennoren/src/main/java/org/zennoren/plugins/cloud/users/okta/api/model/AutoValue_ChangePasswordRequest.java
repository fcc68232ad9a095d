/*
 * Immutable value class behind ChangePasswordRequest. It holds the old and new password Value
 * objects and is built only through its nested Builder. The builder rejects nulls as each property
 * is set and then checks in build that both were supplied. Because of this, the instance methods
 * can dereference both fields without null checks.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_ChangePasswordRequest extends ChangePasswordRequest {

  private final ChangePasswordRequest.Value oldPassword;

  private final ChangePasswordRequest.Value newPassword;

  /**
   * Private, and called only from Builder.build after both fields are checked, so neither field is
   * ever null here.
   */
  private AutoValue_ChangePasswordRequest(
      ChangePasswordRequest.Value oldPassword,
      ChangePasswordRequest.Value newPassword) {
    this.oldPassword = oldPassword;
    this.newPassword = newPassword;
  }

  @JsonProperty("oldPassword")
  @Override
  public ChangePasswordRequest.Value oldPassword() {
    return oldPassword;
  }

  @JsonProperty("newPassword")
  @Override
  public ChangePasswordRequest.Value newPassword() {
    return newPassword;
  }

  @Override
  public String toString() {
    return "ChangePasswordRequest{"
        + "oldPassword=" + oldPassword + ", "
        + "newPassword=" + newPassword
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ChangePasswordRequest implementation and compares through its accessors, not its
    // fields, so the comparison still works if another subclass is passed.
    if (o instanceof ChangePasswordRequest) {
      ChangePasswordRequest that = (ChangePasswordRequest) o;
      return this.oldPassword.equals(that.oldPassword())
          && this.newPassword.equals(that.newPassword());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts from 1, multiplies by 1000003 and XORs in each field's hash, letting int overflow
    // wrap. For example, if oldPassword hashed to 5 and newPassword to 0, the result is (1000003 ^
    // 5) * 1000003, computed with int wraparound.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= oldPassword.hashCode();
    h$ *= 1000003;
    h$ ^= newPassword.hashCode();
    return h$;
  }

  static final class Builder extends ChangePasswordRequest.Builder {
    private ChangePasswordRequest.Value oldPassword;
    private ChangePasswordRequest.Value newPassword;
    Builder() {
    }
    @Override
    public ChangePasswordRequest.Builder oldPassword(ChangePasswordRequest.Value oldPassword) {
      // Failing here, on the setter call, points the stack trace at the caller that passed null
      // rather than at a later build().
      if (oldPassword == null) {
        throw new NullPointerException("Null oldPassword");
      }
      this.oldPassword = oldPassword;
      return this;
    }
    @Override
    public ChangePasswordRequest.Builder newPassword(ChangePasswordRequest.Value newPassword) {
      if (newPassword == null) {
        throw new NullPointerException("Null newPassword");
      }
      this.newPassword = newPassword;
      return this;
    }
    @Override
    public ChangePasswordRequest build() {
      // Checks every property before throwing, so one exception lists everything missing. With
      // neither setter called, the message is "Missing required properties: oldPassword
      // newPassword".
      if (oldPassword == null
          || newPassword == null) {
        StringBuilder missing = new StringBuilder();
        if (oldPassword == null) {
          missing.append(" oldPassword");
        }
        if (newPassword == null) {
          missing.append(" newPassword");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ChangePasswordRequest(
          this.oldPassword,
          this.newPassword);
    }
  }

}
