/*
 * Immutable BundleIndex that stores the bundle list given to its Builder. Equality and hashing
 * depend only on that list, and build() refuses to create an instance until bundles() has been
 * called with a non-null list.
 */
package org.zennoren.plugins.illuminate.illuminatehub.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_BundleIndex extends BundleIndex {

  private final List<BundleIndexEntry> bundles;

  private AutoValue_BundleIndex(List<BundleIndexEntry> bundles) {
    this.bundles = bundles;
  }

  @Override
  @JsonProperty("bundles")
  public List<BundleIndexEntry> bundles() {
    return bundles;
  }

  @Override
  public String toString() {
    return "BundleIndex{"
        + "bundles=" + bundles
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BundleIndex) {
      BundleIndex that = (BundleIndex) o;
      return this.bundles.equals(that.bundles());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, multiplies by 1000003 and XORs in the list hash, so two indexes with equal
    // lists hash alike, matching equals.
    int h = 1;
    h *= 1000003;
    h ^= bundles.hashCode();
    return h;
  }

  static final class Builder extends BundleIndex.Builder {
    private List<BundleIndexEntry> bundles;
    Builder() {
    }
    @Override
    public BundleIndex.Builder bundles(List<BundleIndexEntry> bundles) {
      if (bundles == null) {
        throw new NullPointerException("Null bundles");
      }
      this.bundles = bundles;
      return this;
    }
    @Override
    public BundleIndex build() {
      // A null list is rejected by the setter, so null here means the setter was never called.
      if (bundles == null) {
        String missing = " bundles";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BundleIndex(
          bundles);
    }
  }

}
