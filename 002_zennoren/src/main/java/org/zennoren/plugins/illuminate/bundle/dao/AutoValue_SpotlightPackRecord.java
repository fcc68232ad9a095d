/*
 * Immutable holder for one spotlight pack entry, built through a mutable Builder that rejects null
 * on required properties and only yields a record once every required property is present. The
 * accessors carry the JSON key names, so Java names and stored keys can differ:
 * requiredProcessingPacks is written as requirements. equals, hashCode and toString cover all nine
 * properties, and contentPackId is the only one allowed to be null. toBuilder copies an existing
 * record into a fresh Builder, so a caller can change some properties and build a new record.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_SpotlightPackRecord extends SpotlightPackRecord {

  private final String packId;
  /**
   * This is the only property build lets through as null, which is why equals and hashCode test it
   * for null before using it.
   */
  @Nullable private final String contentPackId;
  private final String title;
  private final String description;
  private final boolean isCore;
  private final boolean enabled;
  private final String packPath;
  /**
   * Both lists are kept as passed, not copied, so a caller that keeps a mutable list and changes
   * it also changes what this record holds.
   */
  private final List<String> requiredProcessingPacks;
  private final List<String> versionRequirements;

  /**
   * The constructor is private, so instances in this class come only from Builder.build, after its
   * null and set-flag checks have passed.
   */
  private AutoValue_SpotlightPackRecord(
      String packId,
      @Nullable String contentPackId,
      String title,
      String description,
      boolean isCore,
      boolean enabled,
      String packPath,
      List<String> requiredProcessingPacks,
      List<String> versionRequirements) {
    this.packId = packId;
    this.contentPackId = contentPackId;
    this.title = title;
    this.description = description;
    this.isCore = isCore;
    this.enabled = enabled;
    this.packPath = packPath;
    this.requiredProcessingPacks = requiredProcessingPacks;
    this.versionRequirements = versionRequirements;
  }

  @JsonProperty("pack_id")
  @Override
  public String packId() {
    return packId;
  }

  @JsonProperty("content_pack_id")
  @Nullable
  @Override
  public String contentPackId() {
    return contentPackId;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("description")
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("is_core")
  @Override
  public boolean isCore() {
    return isCore;
  }

  @JsonProperty("enabled")
  @Override
  public boolean enabled() {
    return enabled;
  }

  @JsonProperty("pack_path")
  @Override
  public String packPath() {
    return packPath;
  }

  /**
   * Stored under the key requirements, the same key ProcessingPackRecord uses for its own list of
   * required packs.
   */
  @JsonProperty("requirements")
  @Override
  public List<String> requiredProcessingPacks() {
    return requiredProcessingPacks;
  }

  @JsonProperty("version_requirements")
  @Override
  public List<String> versionRequirements() {
    return versionRequirements;
  }

  @Override
  public String toString() {
    return "SpotlightPackRecord{"
        + "packId=" + packId + ", "
        + "contentPackId=" + contentPackId + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "isCore=" + isCore + ", "
        + "enabled=" + enabled + ", "
        + "packPath=" + packPath + ", "
        + "requiredProcessingPacks=" + requiredProcessingPacks + ", "
        + "versionRequirements=" + versionRequirements
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors of any SpotlightPackRecord, so an instance of another
    // subclass holding equal values counts as equal.
    if (o instanceof SpotlightPackRecord that) {
      return this.packId.equals(that.packId())
          && (this.contentPackId == null ? that.contentPackId() == null : this.contentPackId.equals(that.contentPackId()))
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.isCore == that.isCore()
          && this.enabled == that.enabled()
          && this.packPath.equals(that.packPath())
          && this.requiredProcessingPacks.equals(that.requiredProcessingPacks())
          && this.versionRequirements.equals(that.versionRequirements());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in the next property's hash, so the order of
    // properties matters and int overflow just wraps. A null contentPackId contributes 0.
    int h = 1;
    h *= 1000003;
    h ^= this.packId.hashCode();
    h *= 1000003;
    h ^= (contentPackId == null) ? 0 : this.contentPackId.hashCode();
    h *= 1000003;
    h ^= this.title.hashCode();
    h *= 1000003;
    h ^= this.description.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    h ^= this.isCore ? 1231 : 1237;
    h *= 1000003;
    h ^= this.enabled ? 1231 : 1237;
    h *= 1000003;
    h ^= this.packPath.hashCode();
    h *= 1000003;
    h ^= this.requiredProcessingPacks.hashCode();
    h *= 1000003;
    h ^= this.versionRequirements.hashCode();
    return h;
  }

  @Override
  public SpotlightPackRecord.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends SpotlightPackRecord.Builder {
    private String packId;
    private String contentPackId;
    private String title;
    private String description;
    private boolean isCore;
    private boolean enabled;
    private String packPath;
    private List<String> requiredProcessingPacks;
    private List<String> versionRequirements;
    /**
     * Bit 1 records that isCore was set and bit 2 that enabled was set, because primitive booleans
     * have no null to mark them as unset. build requires the value 3, meaning both bits are set.
     */
    private byte setBits;
    Builder() {
    }
    /**
     * Copies every property from source and marks both booleans as set, so calling build on an
     * unchanged copy succeeds.
     */
    private Builder(SpotlightPackRecord source) {
      this.packId = source.packId();
      this.contentPackId = source.contentPackId();
      this.title = source.title();
      this.description = source.description();
      this.isCore = source.isCore();
      this.enabled = source.enabled();
      this.packPath = source.packPath();
      this.requiredProcessingPacks = source.requiredProcessingPacks();
      this.versionRequirements = source.versionRequirements();
      setBits = (byte) 3;
    }
    @Override
    public SpotlightPackRecord.Builder packId(String packId) {
      if (packId == null) {
        throw new NullPointerException("Null packId");
      }
      this.packId = packId;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder contentPackId(String contentPackId) {
      this.contentPackId = contentPackId;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder isCore(boolean isCore) {
      this.isCore = isCore;
      setBits |= 1;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      setBits |= 2;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder packPath(String packPath) {
      if (packPath == null) {
        throw new NullPointerException("Null packPath");
      }
      this.packPath = packPath;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder requiredProcessingPacks(List<String> requiredProcessingPacks) {
      if (requiredProcessingPacks == null) {
        throw new NullPointerException("Null requiredProcessingPacks");
      }
      this.requiredProcessingPacks = requiredProcessingPacks;
      return this;
    }
    @Override
    public SpotlightPackRecord.Builder versionRequirements(List<String> versionRequirements) {
      if (versionRequirements == null) {
        throw new NullPointerException("Null versionRequirements");
      }
      this.versionRequirements = versionRequirements;
      return this;
    }
    @Override
    public SpotlightPackRecord build() {
      // Fast path: when all required references are non-null and both booleans were set, the
      // record is built. Otherwise control falls through to report what is missing.
      if (setBits == 3
          && packId != null
          && title != null
          && description != null
          && packPath != null
          && requiredProcessingPacks != null
          && versionRequirements != null) {
        return new AutoValue_SpotlightPackRecord(
            this.packId,
            this.contentPackId,
            this.title,
            this.description,
            this.isCore,
            this.enabled,
            this.packPath,
            this.requiredProcessingPacks,
            this.versionRequirements);
      }
      // Names each missing property in declaration order, each preceded by a space. For example, a
      // builder with only packId and isCore set throws "Missing required properties: title
      // description enabled packPath requiredProcessingPacks versionRequirements".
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
      if ((setBits & 1) == 0) {
        missing.append(" isCore");
      }
      if ((setBits & 2) == 0) {
        missing.append(" enabled");
      }
      if (packPath == null) {
        missing.append(" packPath");
      }
      if (requiredProcessingPacks == null) {
        missing.append(" requiredProcessingPacks");
      }
      if (versionRequirements == null) {
        missing.append(" versionRequirements");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
  }

}
