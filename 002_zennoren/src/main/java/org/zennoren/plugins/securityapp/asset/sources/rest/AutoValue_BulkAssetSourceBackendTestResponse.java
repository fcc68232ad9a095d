/*
 * Immutable value class holding a map from id to test outcome, the reply of a bulk connection
 * test, with value-based equals, hashCode and toString. Instances come only from the Builder. Its
 * setter rejects a null map and build refuses to run if no map was set.
 */
package org.zennoren.plugins.securityapp.asset.sources.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Map;

final class AutoValue_BulkAssetSourceBackendTestResponse extends BulkAssetSourceBackendTestResponse {

  /**
   * Never null, because both the Builder setter and build check it.
   */
  private final Map<String, Boolean> results;

  private AutoValue_BulkAssetSourceBackendTestResponse(
      Map<String, Boolean> results) {
    this.results = results;
  }

  @JsonProperty("results")
  @Override
  public Map<String, Boolean> results() {
    return results;
  }

  @Override
  public String toString() {
    return "BulkAssetSourceBackendTestResponse{"
        + "results=" + results
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any BulkAssetSourceBackendTestResponse counts, and the maps are compared entry by entry.
    if (o instanceof BulkAssetSourceBackendTestResponse) {
      BulkAssetSourceBackendTestResponse that = (BulkAssetSourceBackendTestResponse) o;
      return this.results.equals(that.results());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and multiplies by 1000003, then XORs in the map's hash. An empty map hashes to
    // 0, so the result is 1000003.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= results.hashCode();
    return h$;
  }

  static final class Builder extends BulkAssetSourceBackendTestResponse.Builder {
    private Map<String, Boolean> results;
    Builder() {
    }
    @Override
    public BulkAssetSourceBackendTestResponse.Builder results(Map<String, Boolean> results) {
      // A null is rejected at once, so the error points at the caller that passed it.
      if (results == null) {
        throw new NullPointerException("Null results");
      }
      this.results = results;
      return this;
    }
    @Override
    public BulkAssetSourceBackendTestResponse build() {
      // Catches a build where results was never set.
      if (this.results == null) {
        String missing = " results";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BulkAssetSourceBackendTestResponse(
          this.results);
    }
  }

}
