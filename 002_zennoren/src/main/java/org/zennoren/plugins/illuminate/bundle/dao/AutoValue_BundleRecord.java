/*
 * Implements BundleRecord as an immutable value holding a bundle's identity, version, enabled
 * state, processing packs, spotlight packs and applied index updates. The JsonProperty names map
 * each accessor to a stored document field, with id bound to "_id" through mongojack's Id
 * annotation. Instances are created only through the nested Builder. Builder rejects null for each
 * reference property except executedIndexUpdates, and build refuses to run until enabled has been
 * assigned. equals and hashCode cover all ten properties, so two records with equal contents are
 * interchangeable as keys.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.bson.types.ObjectId;
import org.mongojack.Id;

/**
 * Final, with a private constructor, so Builder.build is the only way to get an instance.
 */
final class AutoValue_BundleRecord extends BundleRecord {

  private final ObjectId id;

  private final String bundleId;

  private final String title;

  private final String description;

  private final String version;

  private final String fileId;

  private final boolean enabled;

  private final List<ProcessingPackRecord> packs;

  private final List<SpotlightPackRecord> spotlightPacks;

  /**
   * The only property that may be null. Builder neither requires it nor checks it.
   */
  @Nullable
  private final Set<String> executedIndexUpdates;

  private AutoValue_BundleRecord(
      ObjectId id,
      String bundleId,
      String title,
      String description,
      String version,
      String fileId,
      boolean enabled,
      List<ProcessingPackRecord> packs,
      List<SpotlightPackRecord> spotlightPacks,
      @Nullable Set<String> executedIndexUpdates) {
    this.id = id;
    this.bundleId = bundleId;
    this.title = title;
    this.description = description;
    this.version = version;
    this.fileId = fileId;
    this.enabled = enabled;
    this.packs = packs;
    this.spotlightPacks = spotlightPacks;
    this.executedIndexUpdates = executedIndexUpdates;
  }

  /**
   * Serialized as "_id", and marked by mongojack's Id annotation as the document identifier.
   */
  @JsonProperty(value = "_id")
  @Id
  @Override
  public ObjectId id() {
    return id;
  }

  @JsonProperty(value = "bundle_id")
  @Override
  public String bundleId() {
    return bundleId;
  }

  @JsonProperty(value = "title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty(value = "description")
  @Override
  public String description() {
    return description;
  }

  @JsonProperty(value = "version")
  @Override
  public String version() {
    return version;
  }

  @JsonProperty(value = "file_id")
  @Override
  public String fileId() {
    return fileId;
  }

  @JsonProperty(value = "enabled")
  @Override
  public boolean enabled() {
    return enabled;
  }

  @JsonProperty(value = "packs")
  @Override
  public List<ProcessingPackRecord> packs() {
    return packs;
  }

  @JsonProperty(value = "spotlight_packs")
  @Override
  public List<SpotlightPackRecord> spotlightPacks() {
    return spotlightPacks;
  }

  @JsonProperty(value = "executed_index_updates")
  @Nullable
  @Override
  public Set<String> executedIndexUpdates() {
    return executedIndexUpdates;
  }

  @Override
  public String toString() {
    return "BundleRecord{"
         + "id=" + id + ", "
         + "bundleId=" + bundleId + ", "
         + "title=" + title + ", "
         + "description=" + description + ", "
         + "version=" + version + ", "
         + "fileId=" + fileId + ", "
         + "enabled=" + enabled + ", "
         + "packs=" + packs + ", "
         + "spotlightPacks=" + spotlightPacks + ", "
         + "executedIndexUpdates=" + executedIndexUpdates
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BundleRecord) {
      BundleRecord that = (BundleRecord) o;
      // Calls equals directly on the fields, because build guarantees that all but
      // executedIndexUpdates are non-null. The other side is read through accessors, so any
      // BundleRecord implementation can compare equal.
      return this.id.equals(that.id())
           && this.bundleId.equals(that.bundleId())
           && this.title.equals(that.title())
           && this.description.equals(that.description())
           && this.version.equals(that.version())
           && this.fileId.equals(that.fileId())
           && this.enabled == that.enabled()
           && this.packs.equals(that.packs())
           && this.spotlightPacks.equals(that.spotlightPacks())
           && (this.executedIndexUpdates == null ? that.executedIndexUpdates() == null : this.executedIndexUpdates.equals(that.executedIndexUpdates()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 1000003 and XORs in the next property's hash, in
    // declaration order, so swapping two values changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.id.hashCode();
    h$ *= 1000003;
    h$ ^= this.bundleId.hashCode();
    h$ *= 1000003;
    h$ ^= this.title.hashCode();
    h$ *= 1000003;
    h$ ^= this.description.hashCode();
    h$ *= 1000003;
    h$ ^= this.version.hashCode();
    h$ *= 1000003;
    h$ ^= this.fileId.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    h$ ^= this.enabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.packs.hashCode();
    h$ *= 1000003;
    h$ ^= this.spotlightPacks.hashCode();
    h$ *= 1000003;
    // A null executedIndexUpdates contributes 0.
    h$ ^= (executedIndexUpdates == null) ? 0 : this.executedIndexUpdates.hashCode();
    return h$;
  }

  @Override
  public BundleRecord.Builder toBuilder() {
    // The new builder holds the same references as this record, with enabled already marked as
    // set, so build succeeds without further calls.
    return new AutoValue_BundleRecord.Builder(this);
  }

  static final class Builder extends BundleRecord.Builder {
    private ObjectId id;
    private String bundleId;
    private String title;
    private String description;
    private String version;
    private String fileId;
    private boolean enabled;
    private List<ProcessingPackRecord> packs;
    private List<SpotlightPackRecord> spotlightPacks;
    private Set<String> executedIndexUpdates;
    /**
     * Bit 1 records whether enabled has been assigned. A primitive boolean cannot be null, so its
     * field alone cannot show that it is unset.
     */
    private byte set$0;
    Builder() {
    }
    private Builder(BundleRecord source) {
      this.id = source.id();
      this.bundleId = source.bundleId();
      this.title = source.title();
      this.description = source.description();
      this.version = source.version();
      this.fileId = source.fileId();
      this.enabled = source.enabled();
      this.packs = source.packs();
      this.spotlightPacks = source.spotlightPacks();
      this.executedIndexUpdates = source.executedIndexUpdates();
      // Copying from a built record means enabled is known, so the flag starts at 1.
      set$0 = (byte) 1;
    }
    @Override
    public BundleRecord.Builder id(ObjectId id) {
      // Null is rejected when it is set rather than at build, so the NullPointerException names
      // the exact property.
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public BundleRecord.Builder bundleId(String bundleId) {
      if (bundleId == null) {
        throw new NullPointerException("Null bundleId");
      }
      this.bundleId = bundleId;
      return this;
    }
    @Override
    public BundleRecord.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public BundleRecord.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public BundleRecord.Builder version(String version) {
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
      return this;
    }
    @Override
    public BundleRecord.Builder fileId(String fileId) {
      if (fileId == null) {
        throw new NullPointerException("Null fileId");
      }
      this.fileId = fileId;
      return this;
    }
    @Override
    public BundleRecord.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      // Assigning false still sets the flag, so enabled(false) is a valid choice and not treated
      // as missing.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public BundleRecord.Builder packs(List<ProcessingPackRecord> packs) {
      if (packs == null) {
        throw new NullPointerException("Null packs");
      }
      this.packs = packs;
      return this;
    }
    @Override
    public BundleRecord.Builder spotlightPacks(List<SpotlightPackRecord> spotlightPacks) {
      if (spotlightPacks == null) {
        throw new NullPointerException("Null spotlightPacks");
      }
      this.spotlightPacks = spotlightPacks;
      return this;
    }
    @Override
    public BundleRecord.Builder executedIndexUpdates(@Nullable Set<String> executedIndexUpdates) {
      // No null check here, matching the Nullable field.
      this.executedIndexUpdates = executedIndexUpdates;
      return this;
    }
    @Override
    public BundleRecord build() {
      // Fast path: construct only when the flag equals 1 and every required reference is present.
      if (set$0 == 1
          && id != null
          && bundleId != null
          && title != null
          && description != null
          && version != null
          && fileId != null
          && packs != null
          && spotlightPacks != null) {
        return new AutoValue_BundleRecord(
            this.id,
            this.bundleId,
            this.title,
            this.description,
            this.version,
            this.fileId,
            this.enabled,
            this.packs,
            this.spotlightPacks,
            this.executedIndexUpdates);
      }
      // Builds the error message by listing each missing property in declaration order. For
      // example, a builder where only title and enabled were never set fails with "Missing
      // required properties: title enabled".
      StringBuilder missing = new StringBuilder();
      if (id == null) {
        missing.append(" id");
      }
      if (bundleId == null) {
        missing.append(" bundleId");
      }
      if (title == null) {
        missing.append(" title");
      }
      if (description == null) {
        missing.append(" description");
      }
      if (version == null) {
        missing.append(" version");
      }
      if (fileId == null) {
        missing.append(" fileId");
      }
      if ((set$0 & 1) == 0) {
        missing.append(" enabled");
      }
      if (packs == null) {
        missing.append(" packs");
      }
      if (spotlightPacks == null) {
        missing.append(" spotlightPacks");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
  }

}
