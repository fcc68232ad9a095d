/*
 * Immutable wrapper around the list of bulk update entries, sent under the JSON key requests. Only
 * the nested Builder creates it. The builder refuses a null list both in the setter and in build,
 * so requests() is never null, but an empty list is accepted. equals and hashCode follow the
 * list's own equality.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_BulkUpdateRequests extends BulkUpdateRequests {

  private final List<BulkUpdateRequest> requests;

  private AutoValue_BulkUpdateRequests(
      List<BulkUpdateRequest> requests) {
    this.requests = requests;
  }

  @JsonProperty(value = "requests")
  @Override
  public List<BulkUpdateRequest> requests() {
    return requests;
  }

  @Override
  public String toString() {
    return "BulkUpdateRequests{"
        + "requests=" + requests
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BulkUpdateRequests) {
      BulkUpdateRequests that = (BulkUpdateRequests) o;
      return this.requests.equals(that.requests());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.requests.hashCode();
    return h$;
  }

  static final class Builder extends BulkUpdateRequests.Builder {
    private List<BulkUpdateRequest> requests;
    @Override
    public BulkUpdateRequests.Builder requests(List<BulkUpdateRequest> requests) {
      // A null list fails here at once, so build only has to catch a setter that was never called.
      if (requests == null) {
        throw new NullPointerException("Null requests");
      }
      this.requests = requests;
      return this;
    }
    @Override
    public BulkUpdateRequests build() {
      if (this.requests == null) {
        String missing = " requests";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BulkUpdateRequests(
          this.requests);
    }
  }

}
