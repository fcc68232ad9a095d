package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_SigmaRuleZipValidationResponse_FileErrors extends SigmaRuleZipValidationResponse.FileErrors {

  private final String fileName;

  private final List<String> errors;

  private AutoValue_SigmaRuleZipValidationResponse_FileErrors(
      String fileName,
      List<String> errors) {
    this.fileName = fileName;
    this.errors = errors;
  }

  @JsonProperty("file_name")
  @Override
  public String fileName() {
    return fileName;
  }

  @JsonProperty("errors")
  @Override
  public List<String> errors() {
    return errors;
  }

  @Override
  public String toString() {
    return "FileErrors{"
        + "fileName=" + fileName + ", "
        + "errors=" + errors
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SigmaRuleZipValidationResponse.FileErrors) {
      SigmaRuleZipValidationResponse.FileErrors that = (SigmaRuleZipValidationResponse.FileErrors) o;
      return this.fileName.equals(that.fileName())
          && this.errors.equals(that.errors());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= fileName.hashCode();
    h$ *= 1000003;
    h$ ^= errors.hashCode();
    return h$;
  }

  static final class Builder extends SigmaRuleZipValidationResponse.FileErrors.Builder {
    private String fileName;
    private List<String> errors;
    Builder() {
    }
    @Override
    public SigmaRuleZipValidationResponse.FileErrors.Builder fileName(String fileName) {
      if (fileName == null) {
        throw new NullPointerException("Null fileName");
      }
      this.fileName = fileName;
      return this;
    }
    @Override
    public SigmaRuleZipValidationResponse.FileErrors.Builder errors(List<String> errors) {
      if (errors == null) {
        throw new NullPointerException("Null errors");
      }
      this.errors = errors;
      return this;
    }
    @Override
    public SigmaRuleZipValidationResponse.FileErrors build() {
      if (this.fileName == null
          || this.errors == null) {
        StringBuilder missing = new StringBuilder();
        if (this.fileName == null) {
          missing.append(" fileName");
        }
        if (this.errors == null) {
          missing.append(" errors");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SigmaRuleZipValidationResponse_FileErrors(
          this.fileName,
          this.errors);
    }
  }

}
