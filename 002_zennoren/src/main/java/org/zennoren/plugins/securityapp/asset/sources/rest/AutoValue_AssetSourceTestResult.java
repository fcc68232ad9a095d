/*
 * Carries the outcome of testing an asset source connection: a success flag, a message, a list of
 * error strings and a map of result details. The nested Builder copies the list and map into
 * immutable form and build fails unless all four properties were supplied. Jackson serializes the
 * accessors as success, message, errors and result. Equality and hashing use all four fields, and
 * equals accepts any AssetSourceTestResult, matching by accessor values.
 */
package org.zennoren.plugins.securityapp.asset.sources.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

final class AutoValue_AssetSourceTestResult extends AssetSourceTestResult {

  private final boolean isSuccess;

  private final String message;

  private final ImmutableList<String> errors;

  /**
   * Result details are keyed by string with untyped values, so their shape is decided by whoever
   * fills the builder.
   */
  private final ImmutableMap<String, Object> result;

  private AutoValue_AssetSourceTestResult(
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
    return "AssetSourceTestResult{"
        + "isSuccess=" + isSuccess + ", "
        + "message=" + message + ", "
        + "errors=" + errors + ", "
        + "result=" + result
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AssetSourceTestResult) {
      AssetSourceTestResult that = (AssetSourceTestResult) o;
      // All four fields are compared; none can be null because the builder enforces that before
      // construction.
      return this.isSuccess == that.isSuccess()
          && this.message.equals(that.message())
          && this.errors.equals(that.errors())
          && this.result.equals(that.result());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // The boolean contributes 1231 for true or 1237 for false, the same values Boolean.hashCode
    // uses, before the other fields are mixed in with the 1000003 multiplier.
    h$ ^= isSuccess ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= message.hashCode();
    h$ *= 1000003;
    h$ ^= errors.hashCode();
    h$ *= 1000003;
    h$ ^= result.hashCode();
    return h$;
  }

  static final class Builder extends AssetSourceTestResult.Builder {
    private boolean isSuccess;
    private String message;
    private ImmutableList<String> errors;
    private ImmutableMap<String, Object> result;
    /**
     * Only bit 1 is used, marking that isSuccess was called; build expects this byte to equal
     * exactly 1.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public AssetSourceTestResult.Builder isSuccess(boolean isSuccess) {
      this.isSuccess = isSuccess;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public AssetSourceTestResult.Builder message(String message) {
      // A null message fails here rather than at build time, so the caller sees which setter got
      // the bad value.
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    public AssetSourceTestResult.Builder errors(List<String> errors) {
      this.errors = ImmutableList.copyOf(errors);
      return this;
    }
    @Override
    public AssetSourceTestResult.Builder result(Map<String, Object> result) {
      // ImmutableMap.copyOf keeps the source map's iteration order and throws on a null map, null
      // keys or null values.
      this.result = ImmutableMap.copyOf(result);
      return this;
    }
    @Override
    public AssetSourceTestResult build() {
      // On failure, each absent property name is appended; for example, if only isSuccess and
      // errors were set, the message ends " message result".
      if (set$0 != 1
          || this.message == null
          || this.errors == null
          || this.result == null) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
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
      return new AutoValue_AssetSourceTestResult(
          this.isSuccess,
          this.message,
          this.errors,
          this.result);
    }
  }

}
