/*
 * Carries an error response as two optional values, an error and an integer status, under the JSON
 * keys error and status. The nested Builder checks nothing, so build() always succeeds and an
 * instance with both fields null is allowed. equals and hashCode handle null on either side.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_ApiError extends ApiError {

  @Nullable
  private final Error error;

  @Nullable
  private final Integer status;

  private AutoValue_ApiError(
      @Nullable Error error,
      @Nullable Integer status) {
    this.error = error;
    this.status = status;
  }

  @JsonProperty(value = "error")
  @Nullable
  @Override
  public Error error() {
    return error;
  }

  @JsonProperty(value = "status")
  @Nullable
  @Override
  public Integer status() {
    return status;
  }

  @Override
  public String toString() {
    return "ApiError{"
        + "error=" + error + ", "
        + "status=" + status
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ApiError) {
      ApiError that = (ApiError) o;
      return (this.error == null ? that.error() == null : this.error.equals(that.error()))
          && (this.status == null ? that.status() == null : this.status.equals(that.status()));
    }
    return false;
  }

  /**
   * Each null field XORs in 0, so with both null the result is just 1000003 multiplied by 1000003,
   * wrapped to int.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (this.error == null) ? 0 : this.error.hashCode();
    h$ *= 1000003;
    h$ ^= (this.status == null) ? 0 : this.status.hashCode();
    return h$;
  }

  static final class Builder extends ApiError.Builder {
    private Error error;
    private Integer status;
    Builder() {
    }
    @Override
    public ApiError.Builder error(Error error) {
      this.error = error;
      return this;
    }
    @Override
    public ApiError.Builder status(Integer status) {
      this.status = status;
      return this;
    }
    /**
     * There are no required fields, so there is no missing-property check and no exception.
     */
    @Override
    public ApiError build() {
      return new AutoValue_ApiError(
          this.error,
          this.status);
    }
  }

}
