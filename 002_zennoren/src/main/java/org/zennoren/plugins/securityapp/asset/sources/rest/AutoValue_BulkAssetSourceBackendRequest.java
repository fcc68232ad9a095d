/*
 * Immutable value class holding the list of asset source ids of a bulk request, with value-based
 * equals, hashCode and toString. The Builder is the only way to create one. It rejects a null list
 * as soon as it is set, and build refuses to run if the list was never set.
 */
package org.zennoren.plugins.securityapp.asset.sources.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

final class AutoValue_BulkAssetSourceBackendRequest extends BulkAssetSourceBackendRequest {

  /**
   * Never null, because both the Builder setter and build check it.
   */
  private final List<String> ids;

  private AutoValue_BulkAssetSourceBackendRequest(
      List<String> ids) {
    this.ids = ids;
  }

  @JsonProperty("ids")
  @Override
  public List<String> ids() {
    return ids;
  }

  @Override
  public String toString() {
    return "BulkAssetSourceBackendRequest{"
        + "ids=" + ids
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any BulkAssetSourceBackendRequest counts, not just this class, and its ids are read through
    // the accessor.
    if (o instanceof BulkAssetSourceBackendRequest) {
      BulkAssetSourceBackendRequest that = (BulkAssetSourceBackendRequest) o;
      return this.ids.equals(that.ids());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and multiplies by 1000003, then XORs in the list's hash. For an empty list,
    // whose hash is 1, the result is 1000003 ^ 1 = 1000002.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= ids.hashCode();
    return h$;
  }

  static final class Builder extends BulkAssetSourceBackendRequest.Builder {
    private List<String> ids;
    Builder() {
    }
    @Override
    public BulkAssetSourceBackendRequest.Builder ids(List<String> ids) {
      // A null is rejected at once, so the error points at the caller that passed it.
      if (ids == null) {
        throw new NullPointerException("Null ids");
      }
      this.ids = ids;
      return this;
    }
    @Override
    public BulkAssetSourceBackendRequest build() {
      // Catches a build where ids was never set; the message names each missing property.
      if (this.ids == null) {
        String missing = " ids";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BulkAssetSourceBackendRequest(
          this.ids);
    }
  }

}
