package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_SigmaRuleZipValidationResponse extends SigmaRuleZipValidationResponse {

  private final List<SigmaRuleZipValidationResponse.FileErrors> errors;

  private AutoValue_SigmaRuleZipValidationResponse(
      List<SigmaRuleZipValidationResponse.FileErrors> errors) {
    this.errors = errors;
  }

  @JsonProperty("errors")
  @Override
  public List<SigmaRuleZipValidationResponse.FileErrors> errors() {
    return errors;
  }

  @Override
  public String toString() {
    return "SigmaRuleZipValidationResponse{"
        + "errors=" + errors
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SigmaRuleZipValidationResponse) {
      SigmaRuleZipValidationResponse that = (SigmaRuleZipValidationResponse) o;
      return this.errors.equals(that.errors());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= errors.hashCode();
    return h$;
  }

  static final class Builder extends SigmaRuleZipValidationResponse.Builder {
    private List<SigmaRuleZipValidationResponse.FileErrors> errors;
    Builder() {
    }
    @Override
    public SigmaRuleZipValidationResponse.Builder errors(List<SigmaRuleZipValidationResponse.FileErrors> errors) {
      if (errors == null) {
        throw new NullPointerException("Null errors");
      }
      this.errors = errors;
      return this;
    }
    @Override
    public SigmaRuleZipValidationResponse build() {
      if (this.errors == null) {
        String missing = " errors";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SigmaRuleZipValidationResponse(
          this.errors);
    }
  }

}
