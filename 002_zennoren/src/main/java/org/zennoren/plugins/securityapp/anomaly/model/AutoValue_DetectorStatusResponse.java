/*
 * Holds an immutable status reply for a detector, mapped to the JSON keys "_id", "_version",
 * "_seq_no", "_primary_term", "error" and "status", where every one of the six values may be null.
 * Callers fill a Builder through its chained setters and then call build. build passes the stored
 * values straight into the private constructor without any check, so a fresh Builder yields an
 * instance whose values are all null. The accessors feed Jackson serialization, and equals,
 * hashCode and toString all read the same six fields in the same order.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import javax.annotation.Nullable;

final class AutoValue_DetectorStatusResponse extends DetectorStatusResponse {

  private final @Nullable String id;

  private final @Nullable Integer version;

  private final @Nullable Integer sequenceNumber;

  private final @Nullable Integer primaryTerm;

  private final @Nullable ApiError.Error error;

  private final @Nullable Integer errorStatus;

  /**
   * Private, so instances come only from Builder.build; it stores each argument as given, nulls
   * included.
   */
  private AutoValue_DetectorStatusResponse(
      @Nullable String id,
      @Nullable Integer version,
      @Nullable Integer sequenceNumber,
      @Nullable Integer primaryTerm,
      @Nullable ApiError.Error error,
      @Nullable Integer errorStatus) {
    this.id = id;
    this.version = version;
    this.sequenceNumber = sequenceNumber;
    this.primaryTerm = primaryTerm;
    this.error = error;
    this.errorStatus = errorStatus;
  }

  /**
   * NON_NULL on each accessor means a null value is left out of the serialized JSON rather than
   * written as null, so an instance with only error and errorStatus set serializes to just the
   * "error" and "status" keys.
   */
  @com.fasterxml.jackson.annotation.JsonInclude(value = com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL)
  @com.fasterxml.jackson.annotation.JsonProperty(value = "_id")
  @Override
  public @Nullable String id() {
    return id;
  }

  @com.fasterxml.jackson.annotation.JsonInclude(value = com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL)
  @com.fasterxml.jackson.annotation.JsonProperty(value = "_version")
  @Override
  public @Nullable Integer version() {
    return version;
  }

  @com.fasterxml.jackson.annotation.JsonInclude(value = com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL)
  @com.fasterxml.jackson.annotation.JsonProperty(value = "_seq_no")
  @Override
  public @Nullable Integer sequenceNumber() {
    return sequenceNumber;
  }

  @com.fasterxml.jackson.annotation.JsonInclude(value = com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL)
  @com.fasterxml.jackson.annotation.JsonProperty(value = "_primary_term")
  @Override
  public @Nullable Integer primaryTerm() {
    return primaryTerm;
  }

  @com.fasterxml.jackson.annotation.JsonInclude(value = com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL)
  @com.fasterxml.jackson.annotation.JsonProperty(value = "error")
  @Override
  public @Nullable ApiError.Error error() {
    return error;
  }

  @com.fasterxml.jackson.annotation.JsonInclude(value = com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL)
  @com.fasterxml.jackson.annotation.JsonProperty(value = "status")
  @Override
  public @Nullable Integer errorStatus() {
    return errorStatus;
  }

  @Override
  public String toString() {
    return "DetectorStatusResponse{"
        + "id=" + id + ", "
        + "version=" + version + ", "
        + "sequenceNumber=" + sequenceNumber + ", "
        + "primaryTerm=" + primaryTerm + ", "
        + "error=" + error + ", "
        + "errorStatus=" + errorStatus
        + "}";
  }

  /**
   * Reads the other object through its accessor methods, so it matches any DetectorStatusResponse
   * implementation and not only this class. Each pair counts as equal when both are null or when
   * equals holds; for example, two instances with only id "a" set are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectorStatusResponse) {
      DetectorStatusResponse that = (DetectorStatusResponse) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && (this.version == null ? that.version() == null : this.version.equals(that.version()))
          && (this.sequenceNumber == null ? that.sequenceNumber() == null : this.sequenceNumber.equals(that.sequenceNumber()))
          && (this.primaryTerm == null ? that.primaryTerm() == null : this.primaryTerm.equals(that.primaryTerm()))
          && (this.error == null ? that.error() == null : this.error.equals(that.error()))
          && (this.errorStatus == null ? that.errorStatus() == null : this.errorStatus.equals(that.errorStatus()));
    }
    return false;
  }

  /**
   * Folds the fields in declaration order: multiply the running value by 1000003, then XOR in the
   * field's hash, with a null field adding 0. After the first field h$ is 1000003 ^ id.hashCode(),
   * and later multiplications wrap around on int overflow. Equal objects reach the same value
   * because equals uses the same fields.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= (version == null) ? 0 : version.hashCode();
    h$ *= 1000003;
    h$ ^= (sequenceNumber == null) ? 0 : sequenceNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (primaryTerm == null) ? 0 : primaryTerm.hashCode();
    h$ *= 1000003;
    h$ ^= (error == null) ? 0 : error.hashCode();
    h$ *= 1000003;
    h$ ^= (errorStatus == null) ? 0 : errorStatus.hashCode();
    return h$;
  }

  /**
   * Mutable and not thread-safe; setters accept null and overwrite any earlier value, so calling
   * id twice keeps only the last one.
   */
  static final class Builder extends DetectorStatusResponse.Builder {
    private String id;
    private Integer version;
    private Integer sequenceNumber;
    private Integer primaryTerm;
    private ApiError.Error error;
    private Integer errorStatus;
    Builder() {
    }
    @Override
    public DetectorStatusResponse.Builder id(@Nullable String id) {
      this.id = id;
      return this;
    }
    @Override
    public DetectorStatusResponse.Builder version(@Nullable Integer version) {
      this.version = version;
      return this;
    }
    @Override
    public DetectorStatusResponse.Builder sequenceNumber(@Nullable Integer sequenceNumber) {
      this.sequenceNumber = sequenceNumber;
      return this;
    }
    @Override
    public DetectorStatusResponse.Builder primaryTerm(@Nullable Integer primaryTerm) {
      this.primaryTerm = primaryTerm;
      return this;
    }
    @Override
    public DetectorStatusResponse.Builder error(@Nullable ApiError.Error error) {
      this.error = error;
      return this;
    }
    @Override
    public DetectorStatusResponse.Builder errorStatus(@Nullable Integer errorStatus) {
      this.errorStatus = errorStatus;
      return this;
    }
    @Override
    public DetectorStatusResponse build() {
      return new AutoValue_DetectorStatusResponse(
          this.id,
          this.version,
          this.sequenceNumber,
          this.primaryTerm,
          this.error,
          this.errorStatus);
    }
  }

}
