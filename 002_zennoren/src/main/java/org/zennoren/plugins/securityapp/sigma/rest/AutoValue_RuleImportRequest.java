package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Set;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_RuleImportRequest extends RuleImportRequest {

  private final Set<RuleImportRequest.RuleConfiguration> rules;

  private AutoValue_RuleImportRequest(
      Set<RuleImportRequest.RuleConfiguration> rules) {
    this.rules = rules;
  }

  @JsonProperty("rules")
  @Override
  public Set<RuleImportRequest.RuleConfiguration> rules() {
    return rules;
  }

  @Override
  public String toString() {
    return "RuleImportRequest{"
        + "rules=" + rules
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RuleImportRequest) {
      RuleImportRequest that = (RuleImportRequest) o;
      return this.rules.equals(that.rules());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= rules.hashCode();
    return h$;
  }

  static final class Builder extends RuleImportRequest.Builder {
    private Set<RuleImportRequest.RuleConfiguration> rules;
    Builder() {
    }
    @Override
    public RuleImportRequest.Builder rules(Set<RuleImportRequest.RuleConfiguration> rules) {
      if (rules == null) {
        throw new NullPointerException("Null rules");
      }
      this.rules = rules;
      return this;
    }
    @Override
    public RuleImportRequest build() {
      if (this.rules == null) {
        String missing = " rules";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RuleImportRequest(
          this.rules);
    }
  }

}
