/*
 * Holds the top-level bundle description as an immutable value: one bundle entry, an optional list
 * of spotlight packs, and required lists of packs and indices. The nested Builder collects the
 * parts and rejects null for the required ones as soon as they are passed. Its build() then checks
 * that each required part was set before calling the private constructor. Accessors carry Jackson
 * property names, and equals, hashCode and toString are all derived from the four fields.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_BundleMetadata extends BundleMetadata {

  private final BundleMetadata.Bundle bundle;

  /**
   * The only optional field; it may stay null, and equals, hashCode and toString each handle that
   * case.
   */
  @Nullable
  private final List<BundleMetadata.SpotlightPack> spotlightPacks;

  private final List<BundleMetadata.Pack> packs;

  private final List<BundleMetadata.Index> indices;

  private AutoValue_BundleMetadata(
      BundleMetadata.Bundle bundle,
      @Nullable List<BundleMetadata.SpotlightPack> spotlightPacks,
      List<BundleMetadata.Pack> packs,
      List<BundleMetadata.Index> indices) {
    this.bundle = bundle;
    this.spotlightPacks = spotlightPacks;
    this.packs = packs;
    this.indices = indices;
  }

  /**
   * Jackson maps each accessor to a snake_case JSON key: bundle here, and spotlight_packs, packs
   * and indices below.
   */
  @JsonProperty("bundle")
  @Override
  public BundleMetadata.Bundle bundle() {
    return bundle;
  }

  @JsonProperty("spotlight_packs")
  @Override
  @Nullable
  public List<BundleMetadata.SpotlightPack> spotlightPacks() {
    return spotlightPacks;
  }

  @JsonProperty("packs")
  @Override
  public List<BundleMetadata.Pack> packs() {
    return packs;
  }

  @JsonProperty("indices")
  @Override
  public List<BundleMetadata.Index> indices() {
    return indices;
  }

  @Override
  public String toString() {
    return "BundleMetadata{"
        + "bundle=" + bundle + ", "
        + "spotlightPacks=" + spotlightPacks + ", "
        + "packs=" + packs + ", "
        + "indices=" + indices
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors of any BundleMetadata, not just this class, so an instance
    // equals another implementation holding the same values.
    if (o instanceof BundleMetadata) {
      BundleMetadata that = (BundleMetadata) o;
      return this.bundle.equals(that.bundle())
          && (this.spotlightPacks == null ? that.spotlightPacks() == null : this.spotlightPacks.equals(that.spotlightPacks()))
          && this.packs.equals(that.packs())
          && this.indices.equals(that.indices());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash, with a
    // null spotlight list adding 0; after the first field h is 1000003 ^ bundle.hashCode().
    int h = 1;
    h *= 1000003;
    h ^= bundle.hashCode();
    h *= 1000003;
    h ^= (spotlightPacks == null) ? 0 : spotlightPacks.hashCode();
    h *= 1000003;
    h ^= packs.hashCode();
    h *= 1000003;
    h ^= indices.hashCode();
    return h;
  }

  static final class Builder extends BundleMetadata.Builder {
    private BundleMetadata.Bundle bundle;
    private List<BundleMetadata.SpotlightPack> spotlightPacks;
    private List<BundleMetadata.Pack> packs;
    private List<BundleMetadata.Index> indices;
    Builder() {
    }
    @Override
    public BundleMetadata.Builder bundle(BundleMetadata.Bundle bundle) {
      if (bundle == null) {
        throw new NullPointerException("Null bundle");
      }
      this.bundle = bundle;
      return this;
    }
    /**
     * No null check here, because spotlight packs are optional.
     */
    @Override
    public BundleMetadata.Builder spotlightPacks(List<BundleMetadata.SpotlightPack> spotlightPacks) {
      this.spotlightPacks = spotlightPacks;
      return this;
    }
    @Override
    public BundleMetadata.Builder packs(List<BundleMetadata.Pack> packs) {
      if (packs == null) {
        throw new NullPointerException("Null packs");
      }
      this.packs = packs;
      return this;
    }
    @Override
    public BundleMetadata.Builder indices(List<BundleMetadata.Index> indices) {
      if (indices == null) {
        throw new NullPointerException("Null indices");
      }
      this.indices = indices;
      return this;
    }
    @Override
    public BundleMetadata build() {
      // Every missing required part is reported in one message: with bundle and indices unset it
      // reads "Missing required properties: bundle indices", since each name is appended with a
      // leading space.
      if (this.bundle == null
          || this.packs == null
          || this.indices == null) {
        StringBuilder missing = new StringBuilder();
        if (this.bundle == null) {
          missing.append(" bundle");
        }
        if (this.packs == null) {
          missing.append(" packs");
        }
        if (this.indices == null) {
          missing.append(" indices");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BundleMetadata(
          this.bundle,
          this.spotlightPacks,
          this.packs,
          this.indices);
    }
  }

}
