/*
 * Holds one content pack of a bundle as an immutable value: id, title and description, a core
 * flag, lists of requirements, version requirements and lookup tables, and optional required
 * indices, root pipeline group and pipeline groups. The nested Builder receives these parts,
 * throwing NullPointerException at once for a null required object. Its build() checks all
 * required parts before calling the private constructor. Because the core flag is a primitive, the
 * builder records that it was set with a bit in set$0 rather than a null check. Accessors carry
 * snake_case Jackson property names, and equals, hashCode and toString use all ten fields.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

final class AutoValue_BundleMetadata_Pack extends BundleMetadata.Pack {

  private final String id;

  private final String title;

  private final String description;

  /**
   * Optional and held as a Set, whose equals ignores element order.
   */
  @Nullable
  private final Set<String> requiredIndices;

  /**
   * A primitive, so it always has a value; the builder, not this class, makes sure it was set
   * explicitly.
   */
  private final boolean isCore;

  private final List<String> requirements;

  private final List<String> versionRequirements;

  /**
   * Optional, like pipelineGroups below; either may be null regardless of the other.
   */
  @Nullable
  private final String rootPipelineGroup;

  @Nullable
  private final List<String> pipelineGroups;

  private final List<String> lookupTables;

  /**
   * Private; only Builder.build() calls it, after checking that id, title, description and the
   * three required lists are non-null.
   */
  private AutoValue_BundleMetadata_Pack(
      String id,
      String title,
      String description,
      @Nullable Set<String> requiredIndices,
      boolean isCore,
      List<String> requirements,
      List<String> versionRequirements,
      @Nullable String rootPipelineGroup,
      @Nullable List<String> pipelineGroups,
      List<String> lookupTables) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.requiredIndices = requiredIndices;
    this.isCore = isCore;
    this.requirements = requirements;
    this.versionRequirements = versionRequirements;
    this.rootPipelineGroup = rootPipelineGroup;
    this.pipelineGroups = pipelineGroups;
    this.lookupTables = lookupTables;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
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

  @JsonProperty("required_indices")
  @Override
  @Nullable
  public Set<String> requiredIndices() {
    return requiredIndices;
  }

  @JsonProperty("is_core")
  @Override
  public boolean isCore() {
    return isCore;
  }

  @JsonProperty("requirements")
  @Override
  public List<String> requirements() {
    return requirements;
  }

  @JsonProperty("version_requirements")
  @Override
  public List<String> versionRequirements() {
    return versionRequirements;
  }

  @JsonProperty("root_pipeline_group")
  @Override
  @Nullable
  public String rootPipelineGroup() {
    return rootPipelineGroup;
  }

  @JsonProperty("pipeline_groups")
  @Override
  @Nullable
  public List<String> pipelineGroups() {
    return pipelineGroups;
  }

  @JsonProperty("lookup_tables")
  @Override
  public List<String> lookupTables() {
    return lookupTables;
  }

  @Override
  public String toString() {
    // Uses Java field names and prints null for unset optional parts.
    return "Pack{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "requiredIndices=" + requiredIndices + ", "
        + "isCore=" + isCore + ", "
        + "requirements=" + requirements + ", "
        + "versionRequirements=" + versionRequirements + ", "
        + "rootPipelineGroup=" + rootPipelineGroup + ", "
        + "pipelineGroups=" + pipelineGroups + ", "
        + "lookupTables=" + lookupTables
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any BundleMetadata.Pack and reads its fields through accessors; the three optional
    // fields are compared null-safely and isCore with ==.
    if (o instanceof BundleMetadata.Pack) {
      BundleMetadata.Pack that = (BundleMetadata.Pack) o;
      return this.id.equals(that.id())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && (this.requiredIndices == null ? that.requiredIndices() == null : this.requiredIndices.equals(that.requiredIndices()))
          && this.isCore == that.isCore()
          && this.requirements.equals(that.requirements())
          && this.versionRequirements.equals(that.versionRequirements())
          && (this.rootPipelineGroup == null ? that.rootPipelineGroup() == null : this.rootPipelineGroup.equals(that.rootPipelineGroup()))
          && (this.pipelineGroups == null ? that.pipelineGroups() == null : this.pipelineGroups.equals(that.pipelineGroups()))
          && this.lookupTables.equals(that.lookupTables());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds fields in declaration order: multiply by 1000003, then XOR in the field's hash, with 0
    // for a null optional field. The isCore flag adds 1231 when true and 1237 when false, the same
    // values Boolean.hashCode uses.
    int h = 1;
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= title.hashCode();
    h *= 1000003;
    h ^= description.hashCode();
    h *= 1000003;
    h ^= (requiredIndices == null) ? 0 : requiredIndices.hashCode();
    h *= 1000003;
    h ^= isCore ? 1231 : 1237;
    h *= 1000003;
    h ^= requirements.hashCode();
    h *= 1000003;
    h ^= versionRequirements.hashCode();
    h *= 1000003;
    h ^= (rootPipelineGroup == null) ? 0 : rootPipelineGroup.hashCode();
    h *= 1000003;
    h ^= (pipelineGroups == null) ? 0 : pipelineGroups.hashCode();
    h *= 1000003;
    h ^= lookupTables.hashCode();
    return h;
  }

  /**
   * Mutable and not cleared by build(), so calling build() again returns an equal Pack holding the
   * same list and set objects.
   */
  static final class Builder extends BundleMetadata.Pack.Builder {
    private String id;
    private String title;
    private String description;
    private Set<String> requiredIndices;
    private boolean isCore;
    private List<String> requirements;
    private List<String> versionRequirements;
    private String rootPipelineGroup;
    private List<String> pipelineGroups;
    private List<String> lookupTables;
    /**
     * Bit 1 records that isCore(...) was called, since a boolean field alone cannot tell an
     * explicit false from never set.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public BundleMetadata.Pack.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    /**
     * No null check: required indices, root pipeline group and pipeline groups are optional and
     * may be passed as null.
     */
    @Override
    public BundleMetadata.Pack.Builder requiredIndices(Set<String> requiredIndices) {
      this.requiredIndices = requiredIndices;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder isCore(boolean isCore) {
      this.isCore = isCore;
      // Setting the bit even for false is what lets build() accept isCore(false).
      set$0 |= 1;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder requirements(List<String> requirements) {
      if (requirements == null) {
        throw new NullPointerException("Null requirements");
      }
      this.requirements = requirements;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder versionRequirements(List<String> versionRequirements) {
      if (versionRequirements == null) {
        throw new NullPointerException("Null versionRequirements");
      }
      this.versionRequirements = versionRequirements;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder rootPipelineGroup(String rootPipelineGroup) {
      this.rootPipelineGroup = rootPipelineGroup;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder pipelineGroups(List<String> pipelineGroups) {
      this.pipelineGroups = pipelineGroups;
      return this;
    }
    @Override
    public BundleMetadata.Pack.Builder lookupTables(List<String> lookupTables) {
      if (lookupTables == null) {
        throw new NullPointerException("Null lookupTables");
      }
      this.lookupTables = lookupTables;
      return this;
    }
    @Override
    public BundleMetadata.Pack build() {
      // Only bit 1 of set$0 is ever set, so set$0 != 1 means isCore was not called.
      if (set$0 != 1
          || this.id == null
          || this.title == null
          || this.description == null
          || this.requirements == null
          || this.versionRequirements == null
          || this.lookupTables == null) {
        // Names are appended in field order with a leading space, so a builder with everything but
        // isCore and lookupTables fails with "Missing required properties: isCore lookupTables".
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.description == null) {
          missing.append(" description");
        }
        // Tests the bit, not the isCore value, so a builder given isCore(false) is not reported
        // here.
        if ((set$0 & 1) == 0) {
          missing.append(" isCore");
        }
        if (this.requirements == null) {
          missing.append(" requirements");
        }
        if (this.versionRequirements == null) {
          missing.append(" versionRequirements");
        }
        if (this.lookupTables == null) {
          missing.append(" lookupTables");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Optional fields pass through as they are, null included, and the list and set references
      // are handed over without being copied here.
      return new AutoValue_BundleMetadata_Pack(
          this.id,
          this.title,
          this.description,
          this.requiredIndices,
          this.isCore,
          this.requirements,
          this.versionRequirements,
          this.rootPipelineGroup,
          this.pipelineGroups,
          this.lookupTables);
    }
  }

}
