package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_RepositoryCreateUpdateResponse extends RepositoryCreateUpdateResponse {

  private final int successCount;

  private final int failureCount;

  private final List<String> errors;

  private AutoValue_RepositoryCreateUpdateResponse(
      int successCount,
      int failureCount,
      List<String> errors) {
    this.successCount = successCount;
    this.failureCount = failureCount;
    this.errors = errors;
  }

  @JsonProperty("success_count")
  @Override
  public int successCount() {
    return successCount;
  }

  @JsonProperty("failure_count")
  @Override
  public int failureCount() {
    return failureCount;
  }

  @JsonProperty("errors")
  @Override
  public List<String> errors() {
    return errors;
  }

  @Override
  public String toString() {
    return "RepositoryCreateUpdateResponse{"
        + "successCount=" + successCount + ", "
        + "failureCount=" + failureCount + ", "
        + "errors=" + errors
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RepositoryCreateUpdateResponse) {
      RepositoryCreateUpdateResponse that = (RepositoryCreateUpdateResponse) o;
      return this.successCount == that.successCount()
          && this.failureCount == that.failureCount()
          && this.errors.equals(that.errors());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= successCount;
    h$ *= 1000003;
    h$ ^= failureCount;
    h$ *= 1000003;
    h$ ^= errors.hashCode();
    return h$;
  }

  static final class Builder extends RepositoryCreateUpdateResponse.Builder {
    private int successCount;
    private int failureCount;
    private List<String> errors;
    private byte set$0;
    Builder() {
    }
    @Override
    public RepositoryCreateUpdateResponse.Builder successCount(int successCount) {
      this.successCount = successCount;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public RepositoryCreateUpdateResponse.Builder failureCount(int failureCount) {
      this.failureCount = failureCount;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public RepositoryCreateUpdateResponse.Builder errors(List<String> errors) {
      if (errors == null) {
        throw new NullPointerException("Null errors");
      }
      this.errors = errors;
      return this;
    }
    @Override
    public RepositoryCreateUpdateResponse build() {
      if (set$0 != 3
          || this.errors == null) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" successCount");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" failureCount");
        }
        if (this.errors == null) {
          missing.append(" errors");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RepositoryCreateUpdateResponse(
          this.successCount,
          this.failureCount,
          this.errors);
    }
  }

}
