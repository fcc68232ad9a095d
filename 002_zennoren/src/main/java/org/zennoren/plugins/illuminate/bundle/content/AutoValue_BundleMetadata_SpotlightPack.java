/*
 * Holds one spotlight pack entry of bundle metadata as an immutable value made of an id, a title,
 * a description, a core flag, two string lists and a path, all of them required. A nested builder
 * collects the values through chained setters, and each setter rejects null. Its build() returns
 * the value only once every property has been supplied, and otherwise throws naming each missing
 * one. The accessors carry Jackson property names, so the value serializes with snake_case keys
 * such as is_core and version_requirements. Equality and hashing cover all seven properties, so
 * packs with equal contents behave as the same key in maps and sets.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_BundleMetadata_SpotlightPack extends BundleMetadata.SpotlightPack {

  private final String id;

  private final String title;

  private final String description;

  private final boolean isCore;

  private final List<String> requirements;

  private final List<String> versionRequirements;

  private final String path;

  /**
   * Private, so instances come only from the builder, which has already checked every argument;
   * the lists are stored as the references passed in, so later changes to those lists show through
   * the accessors.
   */
  private AutoValue_BundleMetadata_SpotlightPack(
      String id,
      String title,
      String description,
      boolean isCore,
      List<String> requirements,
      List<String> versionRequirements,
      String path) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.isCore = isCore;
    this.requirements = requirements;
    this.versionRequirements = versionRequirements;
    this.path = path;
  }

  @JsonProperty(value = "id")
  @Override
  public String id() {
    return id;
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

  /**
   * Serialized under the key is_core rather than the Java property name.
   */
  @JsonProperty(value = "is_core")
  @Override
  public boolean isCore() {
    return isCore;
  }

  @JsonProperty(value = "requirements")
  @Override
  public List<String> requirements() {
    return requirements;
  }

  @JsonProperty(value = "version_requirements")
  @Override
  public List<String> versionRequirements() {
    return versionRequirements;
  }

  @JsonProperty(value = "path")
  @Override
  public String path() {
    return path;
  }

  @Override
  public String toString() {
    return "SpotlightPack{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "isCore=" + isCore + ", "
        + "requirements=" + requirements + ", "
        + "versionRequirements=" + versionRequirements + ", "
        + "path=" + path
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any SpotlightPack, not only this class, and reads the other side through its
    // accessors; fields are dereferenced without null checks because build() never lets a null
    // through.
    if (o instanceof BundleMetadata.SpotlightPack) {
      BundleMetadata.SpotlightPack that = (BundleMetadata.SpotlightPack) o;
      return this.id.equals(that.id())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.isCore == that.isCore()
          && this.requirements.equals(that.requirements())
          && this.versionRequirements.equals(that.versionRequirements())
          && this.path.equals(that.path());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the properties in a fixed order, multiplying by 1000003 and then XOR-ing in the next
    // property's hash, with int overflow wrapping silently; the first step gives 1 * 1000003 =
    // 1000003 before id is mixed in.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    // Uses the same constants as Boolean.hashCode, 1231 for true and 1237 for false.
    h$ ^= isCore ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= requirements.hashCode();
    h$ *= 1000003;
    h$ ^= versionRequirements.hashCode();
    h$ *= 1000003;
    h$ ^= path.hashCode();
    return h$;
  }

  static final class Builder extends BundleMetadata.SpotlightPack.Builder {
    private String id;
    private String title;
    private String description;
    private boolean isCore;
    private List<String> requirements;
    private List<String> versionRequirements;
    private String path;
    /**
     * Bit 1 records whether isCore was called; a primitive boolean defaults to false and cannot be
     * null, so without this bit an unset flag could not be told apart from an explicit false.
     */
    private byte set$0;

    Builder() {
    }

    @Override
    public BundleMetadata.SpotlightPack.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }

    @Override
    public BundleMetadata.SpotlightPack.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }

    @Override
    public BundleMetadata.SpotlightPack.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }

    @Override
    public BundleMetadata.SpotlightPack.Builder isCore(boolean isCore) {
      this.isCore = isCore;
      // Marks the flag as supplied even when the value is false; calling the setter again just
      // overwrites the value.
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public BundleMetadata.SpotlightPack.Builder requirements(List<String> requirements) {
      if (requirements == null) {
        throw new NullPointerException("Null requirements");
      }
      this.requirements = requirements;
      return this;
    }

    @Override
    public BundleMetadata.SpotlightPack.Builder versionRequirements(List<String> versionRequirements) {
      if (versionRequirements == null) {
        throw new NullPointerException("Null versionRequirements");
      }
      this.versionRequirements = versionRequirements;
      return this;
    }

    @Override
    public BundleMetadata.SpotlightPack.Builder path(String path) {
      if (path == null) {
        throw new NullPointerException("Null path");
      }
      this.path = path;
      return this;
    }

    @Override
    public BundleMetadata.SpotlightPack build() {
      // Every reference property must be non-null and the isCore bit set; because the setters
      // already reject null, a null here only means that setter was never called.
      if (set$0 == 1
          && id != null
          && title != null
          && description != null
          && requirements != null
          && versionRequirements != null
          && path != null) {
        return new AutoValue_BundleMetadata_SpotlightPack(
            this.id,
            this.title,
            this.description,
            this.isCore,
            this.requirements,
            this.versionRequirements,
            this.path);
      }
      // Each missing name is appended with a leading space in declaration order, so a builder
      // lacking only isCore and path fails with "Missing required properties: isCore path".
      StringBuilder missing = new StringBuilder();
      if (id == null) {
        missing.append(" id");
      }
      if (title == null) {
        missing.append(" title");
      }
      if (description == null) {
        missing.append(" description");
      }
      if ((set$0 & 1) == 0) {
        missing.append(" isCore");
      }
      if (requirements == null) {
        missing.append(" requirements");
      }
      if (versionRequirements == null) {
        missing.append(" versionRequirements");
      }
      if (path == null) {
        missing.append(" path");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
  }

}
