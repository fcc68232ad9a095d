package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_UpdateInvestigationResponse extends UpdateInvestigationResponse {

  private final List<String> errors;

  private AutoValue_UpdateInvestigationResponse(
      List<String> errors) {
    this.errors = errors;
  }

  @JsonProperty("errors")
  @Override
  public List<String> errors() {
    return errors;
  }

  @Override
  public String toString() {
    return "UpdateInvestigationResponse{"
        + "errors=" + errors
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UpdateInvestigationResponse) {
      UpdateInvestigationResponse that = (UpdateInvestigationResponse) o;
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

  static final class Builder extends UpdateInvestigationResponse.Builder {
    private List<String> errors;
    Builder() {
    }
    @Override
    public UpdateInvestigationResponse.Builder errors(List<String> errors) {
      if (errors == null) {
        throw new NullPointerException("Null errors");
      }
      this.errors = errors;
      return this;
    }
    @Override
    public UpdateInvestigationResponse build() {
      if (this.errors == null) {
        String missing = " errors";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UpdateInvestigationResponse(
          this.errors);
    }
  }

}
