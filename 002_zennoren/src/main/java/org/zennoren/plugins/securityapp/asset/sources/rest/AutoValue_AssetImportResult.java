/*
 * Holds the outcome of an asset import as an immutable value: a success flag, a message, a list of
 * error strings and the imported assets. Instances come only from the nested Builder, which copies
 * both lists into immutable form and refuses to build until all four properties are set. Jackson
 * writes the accessors under the names success, message, errors and result. Equality and hashing
 * use all four fields, so two results with equal contents compare equal whatever their concrete
 * class.
 */
package org.zennoren.plugins.securityapp.asset.sources.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.zennoren.plugins.securityapp.asset.model.AssetDto;

final class AutoValue_AssetImportResult extends AssetImportResult {

  /**
   * A primitive flag has no null to mark absence, so the builder tracks whether it was set
   * separately.
   */
  private final boolean isSuccess;

  private final String message;

  private final ImmutableList<String> errors;

  private final ImmutableList<AssetDto> result;

  private AutoValue_AssetImportResult(
      boolean isSuccess,
      String message,
      ImmutableList<String> errors,
      ImmutableList<AssetDto> result) {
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
  public ImmutableList<AssetDto> result() {
    return result;
  }

  @Override
  public String toString() {
    return "AssetImportResult{"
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
    if (o instanceof AssetImportResult) {
      AssetImportResult that = (AssetImportResult) o;
      // No null check is needed here because the builder rejects a null message and only ever
      // stores non-null copied lists.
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
    // Multiplying by 1000003 before each XOR makes the hash depend on field order as well as field
    // values.
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    h$ ^= isSuccess ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= message.hashCode();
    h$ *= 1000003;
    h$ ^= errors.hashCode();
    h$ *= 1000003;
    h$ ^= result.hashCode();
    return h$;
  }

  static final class Builder extends AssetImportResult.Builder {
    private boolean isSuccess;
    private String message;
    private ImmutableList<String> errors;
    private ImmutableList<AssetDto> result;
    /**
     * Bit 1 records that isSuccess was called, since its default false cannot show whether it was
     * set.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public AssetImportResult.Builder isSuccess(boolean isSuccess) {
      this.isSuccess = isSuccess;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public AssetImportResult.Builder message(String message) {
      // A null message fails immediately here; null lists passed to errors or result fail inside
      // ImmutableList.copyOf, which also rejects null elements.
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    public AssetImportResult.Builder errors(List<String> errors) {
      this.errors = ImmutableList.copyOf(errors);
      return this;
    }
    @Override
    public AssetImportResult.Builder result(List<AssetDto> result) {
      this.result = ImmutableList.copyOf(result);
      return this;
    }
    @Override
    public AssetImportResult build() {
      // Every missing property is listed before failing; for example, setting only message gives
      // "Missing required properties: isSuccess errors result".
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
      return new AutoValue_AssetImportResult(
          this.isSuccess,
          this.message,
          this.errors,
          this.result);
    }
  }

}
