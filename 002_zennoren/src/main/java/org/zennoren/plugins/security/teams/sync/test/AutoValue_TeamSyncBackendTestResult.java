/*
 * Holds an immutable outcome of a team-sync backend test (a success flag, a message, a list of
 * error strings and a result map) together with its builder. The builder collects the four values,
 * and build() checks that each was supplied before passing them to the private constructor. The
 * accessors expose the values under the JSON names success, message, errors and result, and
 * equality and hashing use all four.
 */
package org.zennoren.plugins.security.teams.sync.test;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

final class AutoValue_TeamSyncBackendTestResult extends TeamSyncBackendTestResult {

  private final boolean isSuccess;

  private final String message;

  private final ImmutableList<String> errors;

  private final ImmutableMap<String, Object> result;

  /**
   * Private, so instances come only from Builder.build(), which has already rejected missing
   * values; the constructor does no null checks of its own.
   */
  private AutoValue_TeamSyncBackendTestResult(
      boolean isSuccess,
      String message,
      ImmutableList<String> errors,
      ImmutableMap<String, Object> result) {
    this.isSuccess = isSuccess;
    this.message = message;
    this.errors = errors;
    this.result = result;
  }

  @JsonProperty("success")
  @Override
  public boolean isSuccess() {
    return isSuccess;
  }

  @JsonProperty("message")
  @Override
  public String message() {
    return message;
  }

  @JsonProperty("errors")
  @Override
  public ImmutableList<String> errors() {
    return errors;
  }

  @JsonProperty("result")
  @Override
  public ImmutableMap<String, Object> result() {
    return result;
  }

  @Override
  public String toString() {
    return "TeamSyncBackendTestResult{"
        + "isSuccess=" + isSuccess
        + ", message=" + message
        + ", errors=" + errors
        + ", result=" + result
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any TeamSyncBackendTestResult through its accessors, so another subclass
    // holding equal values also counts as equal.
    if (o instanceof TeamSyncBackendTestResult) {
      TeamSyncBackendTestResult that = (TeamSyncBackendTestResult) o;
      return this.isSuccess == that.isSuccess()
          && this.message.equals(that.message())
          && this.errors.equals(that.errors())
          && this.result.equals(that.result());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the four values in a fixed order with multiplier 1000003; for example, isSuccess true
    // gives 1 * 1000003 = 1000003, then XOR 1231, before message is mixed in.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= isSuccess ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= message.hashCode();
    h$ *= 1000003;
    h$ ^= errors.hashCode();
    h$ *= 1000003;
    h$ ^= result.hashCode();
    return h$;
  }

  static final class Builder extends TeamSyncBackendTestResult.Builder {
    private boolean isSuccess;
    private String message;
    private ImmutableList<String> errors;
    private ImmutableMap<String, Object> result;
    /**
     * Bit 1 records whether isSuccess was called, since a primitive boolean has no null to mark it
     * as unset.
     */
    private byte set$0;

    @Override
    public TeamSyncBackendTestResult.Builder isSuccess(boolean isSuccess) {
      this.isSuccess = isSuccess;
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public TeamSyncBackendTestResult.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }

    @Override
    public TeamSyncBackendTestResult.Builder errors(List<String> errors) {
      // Copied into an ImmutableList, so later changes to the caller's list are not seen; Guava's
      // copyOf throws NullPointerException for a null list or a null element.
      this.errors = ImmutableList.copyOf(errors);
      return this;
    }

    @Override
    public TeamSyncBackendTestResult.Builder result(Map<String, Object> result) {
      this.result = ImmutableMap.copyOf(result);
      return this;
    }

    @Override
    public TeamSyncBackendTestResult build() {
      // Example: a builder given message, errors and result but never isSuccess fails here with
      // Missing required properties: isSuccess.
      if (this.set$0 != 1
          || this.message == null
          || this.errors == null
          || this.result == null) {
        StringBuilder missing = new StringBuilder();
        if ((this.set$0 & 1) == 0) {
          missing.append(" isSuccess");
        }
        if (this.message == null) {
          missing.append(" message");
        }
        if (this.errors == null) {
          missing.append(" errors");
        }
        if (this.result == null) {
          missing.append(" result");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TeamSyncBackendTestResult(
          this.isSuccess,
          this.message,
          this.errors,
          this.result);
    }
  }

}
