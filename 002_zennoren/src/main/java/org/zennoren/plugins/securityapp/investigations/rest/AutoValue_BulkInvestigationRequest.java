/*
 * Concrete value for BulkInvestigationRequest that carries a list of ids, with a builder that
 * requires that list. The private constructor is called only from Builder.build, which checks the
 * field first. Equality and hashing follow the list, so the order of ids and any duplicates count.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_BulkInvestigationRequest extends BulkInvestigationRequest {

  private final List<String> ids;

  private AutoValue_BulkInvestigationRequest(
      List<String> ids) {
    // No null check here, because build() has already made sure ids is set.
    this.ids = ids;
  }

  @JsonProperty("ids")
  @Override
  public List<String> ids() {
    return ids;
  }

  @Override
  public String toString() {
    return "BulkInvestigationRequest{"
        + "ids=" + ids
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BulkInvestigationRequest) {
      BulkInvestigationRequest that = (BulkInvestigationRequest) o;
      // Uses List equality, so ["a","b"] and ["b","a"] are not equal.
      return this.ids.equals(that.ids());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same scheme as equals: 1 times 1000003, then XOR with the list's hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= ids.hashCode();
    return h$;
  }

  static final class Builder extends BulkInvestigationRequest.Builder {
    private List<String> ids;
    Builder() {
    }
    @Override
    public BulkInvestigationRequest.Builder ids(List<String> ids) {
      // Refuses null right away with NullPointerException instead of waiting for build().
      if (ids == null) {
        throw new NullPointerException("Null ids");
      }
      this.ids = ids;
      return this;
    }
    @Override
    public BulkInvestigationRequest build() {
      // Reached only when ids(...) was never called. The message then reads "Missing required
      // properties: ids".
      if (this.ids == null) {
        String missing = " ids";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BulkInvestigationRequest(
          this.ids);
    }
  }
}
