/*
 * Implements ProcessingPackRecord as an immutable value describing one processing pack: its id,
 * texts, core and enabled flags, required indices, required packs and version requirements.
 * Accessors carry JsonProperty names for serialization, and requiredPacks is stored under the key
 * "requirements". Only the nested Builder creates instances. It rejects null reference properties
 * at set time and tracks the two booleans with flag bits, which build checks before constructing.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Set;

final class AutoValue_ProcessingPackRecord extends ProcessingPackRecord {

  private final String packId;

  private final String title;

  private final String description;

  private final boolean isCore;

  private final boolean enabled;

  private final Set<String> requiredIndices;

  /**
   * Serialized as "requirements", not "required_packs", so stored data uses that key.
   */
  private final List<String> requiredPacks;

  private final List<String> versionRequirements;

  private AutoValue_ProcessingPackRecord(
      String packId,
      String title,
      String description,
      boolean isCore,
      boolean enabled,
      Set<String> requiredIndices,
      List<String> requiredPacks,
      List<String> versionRequirements) {
    this.packId = packId;
    this.title = title;
    this.description = description;
    this.isCore = isCore;
    this.enabled = enabled;
    this.requiredIndices = requiredIndices;
    this.requiredPacks = requiredPacks;
    this.versionRequirements = versionRequirements;
  }

  @JsonProperty(value = "pack_id")
  @Override
  public String packId() {
    return packId;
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

  @JsonProperty(value = "is_core")
  @Override
  public boolean isCore() {
    return isCore;
  }

  @JsonProperty(value = "enabled")
  @Override
  public boolean enabled() {
    return enabled;
  }

  @JsonProperty(value = "required_indices")
  @Override
  public Set<String> requiredIndices() {
    return requiredIndices;
  }

  @JsonProperty(value = "requirements")
  @Override
  public List<String> requiredPacks() {
    return requiredPacks;
  }

  @JsonProperty(value = "version_requirements")
  @Override
  public List<String> versionRequirements() {
    return versionRequirements;
  }

  @Override
  public String toString() {
    return "ProcessingPackRecord{"
         + "packId=" + packId + ", "
         + "title=" + title + ", "
         + "description=" + description + ", "
         + "isCore=" + isCore + ", "
         + "enabled=" + enabled + ", "
         + "requiredIndices=" + requiredIndices + ", "
         + "requiredPacks=" + requiredPacks + ", "
         + "versionRequirements=" + versionRequirements
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ProcessingPackRecord) {
      ProcessingPackRecord that = (ProcessingPackRecord) o;
      // Uses direct field equals with no null handling, since build guarantees that every
      // reference property is non-null. The other side is read through accessors, so any
      // ProcessingPackRecord implementation may match.
      return this.packId.equals(that.packId())
           && this.title.equals(that.title())
           && this.description.equals(that.description())
           && this.isCore == that.isCore()
           && this.enabled == that.enabled()
           && this.requiredIndices.equals(that.requiredIndices())
           && this.requiredPacks.equals(that.requiredPacks())
           && this.versionRequirements.equals(that.versionRequirements());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the eight properties in declaration order, multiplying by 1000003 before each XOR, so
    // exchanging isCore and enabled changes the hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.packId.hashCode();
    h$ *= 1000003;
    h$ ^= this.title.hashCode();
    h$ *= 1000003;
    h$ ^= this.description.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 match Boolean.hashCode for true and false.
    h$ ^= this.isCore ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.enabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.requiredIndices.hashCode();
    h$ *= 1000003;
    h$ ^= this.requiredPacks.hashCode();
    h$ *= 1000003;
    h$ ^= this.versionRequirements.hashCode();
    return h$;
  }

  @Override
  public ProcessingPackRecord.Builder toBuilder() {
    // The new builder shares this record's collection references, and both boolean flags are
    // already marked, so build succeeds at once.
    return new AutoValue_ProcessingPackRecord.Builder(this);
  }

  static final class Builder extends ProcessingPackRecord.Builder {
    private String packId;
    private String title;
    private String description;
    private boolean isCore;
    private boolean enabled;
    private Set<String> requiredIndices;
    private List<String> requiredPacks;
    private List<String> versionRequirements;
    /**
     * Bit 1 marks isCore as assigned and bit 2 marks enabled, so 3 means both have been set.
     */
    private byte set$0;
    Builder() {
    }
    private Builder(ProcessingPackRecord source) {
      this.packId = source.packId();
      this.title = source.title();
      this.description = source.description();
      this.isCore = source.isCore();
      this.enabled = source.enabled();
      this.requiredIndices = source.requiredIndices();
      this.requiredPacks = source.requiredPacks();
      this.versionRequirements = source.versionRequirements();
      // 3 sets both flag bits, because a copied record already has both booleans.
      set$0 = (byte) 3;
    }
    @Override
    public ProcessingPackRecord.Builder packId(String packId) {
      // Failing here names the property at its setter, instead of deferring the error to build.
      if (packId == null) {
        throw new NullPointerException("Null packId");
      }
      this.packId = packId;
      return this;
    }
    @Override
    public ProcessingPackRecord.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public ProcessingPackRecord.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public ProcessingPackRecord.Builder isCore(boolean isCore) {
      this.isCore = isCore;
      // Setting isCore(false) still raises bit 1, so false counts as a supplied value.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public ProcessingPackRecord.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      // Bit 2 is independent of bit 1. For example, calling only enabled(true) leaves the flag at
      // 2, and build reports isCore as missing.
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public ProcessingPackRecord.Builder requiredIndices(Set<String> requiredIndices) {
      if (requiredIndices == null) {
        throw new NullPointerException("Null requiredIndices");
      }
      this.requiredIndices = requiredIndices;
      return this;
    }
    @Override
    public ProcessingPackRecord.Builder requiredPacks(List<String> requiredPacks) {
      if (requiredPacks == null) {
        throw new NullPointerException("Null requiredPacks");
      }
      this.requiredPacks = requiredPacks;
      return this;
    }
    @Override
    public ProcessingPackRecord.Builder versionRequirements(List<String> versionRequirements) {
      if (versionRequirements == null) {
        throw new NullPointerException("Null versionRequirements");
      }
      this.versionRequirements = versionRequirements;
      return this;
    }
    @Override
    public ProcessingPackRecord build() {
      // Requires the flag to equal exactly 3 and all six references to be non-null. Otherwise
      // control falls through to the error report below.
      if (set$0 == 3
          && packId != null
          && title != null
          && description != null
          && requiredIndices != null
          && requiredPacks != null
          && versionRequirements != null) {
        return new AutoValue_ProcessingPackRecord(
            this.packId,
            this.title,
            this.description,
            this.isCore,
            this.enabled,
            this.requiredIndices,
            this.requiredPacks,
            this.versionRequirements);
      }
      // Lists each missing property in declaration order, with a leading space. For example, a
      // fresh builder given only packId, title and description reports " isCore enabled
      // requiredIndices requiredPacks versionRequirements".
      StringBuilder missing = new StringBuilder();
      if (packId == null) {
        missing.append(" packId");
      }
      if (title == null) {
        missing.append(" title");
      }
      if (description == null) {
        missing.append(" description");
      }
      // Each boolean is tested against its own bit, so either one can be reported independently.
      if ((set$0 & 1) == 0) {
        missing.append(" isCore");
      }
      if ((set$0 & 2) == 0) {
        missing.append(" enabled");
      }
      if (requiredIndices == null) {
        missing.append(" requiredIndices");
      }
      if (requiredPacks == null) {
        missing.append(" requiredPacks");
      }
      if (versionRequirements == null) {
        missing.append(" versionRequirements");
      }
      // IllegalStateException signals that the builder was used before all required properties
      // were supplied, as distinct from the NullPointerException the setters throw.
      throw new IllegalStateException("Missing required properties:" + missing);
    }
  }

}
