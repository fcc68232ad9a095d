package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_BulkRuleRequest extends BulkRuleRequest {

  private final List<String> ids;

  AutoValue_BulkRuleRequest(
      List<String> ids) {
    if (ids == null) {
      throw new NullPointerException("Null ids");
    }
    this.ids = ids;
  }

  @JsonProperty("ids")
  @Override
  public List<String> ids() {
    return ids;
  }

  @Override
  public String toString() {
    return "BulkRuleRequest{"
        + "ids=" + ids
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BulkRuleRequest) {
      BulkRuleRequest that = (BulkRuleRequest) o;
      return this.ids.equals(that.ids());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= ids.hashCode();
    return h$;
  }

}
