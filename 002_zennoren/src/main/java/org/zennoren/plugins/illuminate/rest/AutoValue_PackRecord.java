/*
 * Immutable record describing one pack: its type, id, title, description, core and enabled flags,
 * two requirement lists and a compatibility flag, exposed to Jackson under snake_case names such
 * as pack_id and is_compatible. The private constructor is reached only through Builder.build.
 * That method checks that every reference was set non-null and every boolean was set explicitly,
 * so equals and hashCode call methods on each field without null checks. Equality is by value
 * against any PackRecord, read through its accessors.
 */
package org.zennoren.plugins.illuminate.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_PackRecord extends PackRecord {

  private final String type;

  private final String packId;

  private final String title;

  private final String description;

  private final boolean isCore;

  private final boolean enabled;

  /**
   * Kept as the very reference passed to the builder, so equals and hashCode see the list's
   * contents at the time they are called.
   */
  private final List<String> requirements;

  private final List<String> versionRequirements;

  private final boolean isCompatible;

  /**
   * Private, so only Builder.build in this class calls it, after its checks, and no argument here
   * is null.
   */
  private AutoValue_PackRecord(
      String type,
      String packId,
      String title,
      String description,
      boolean isCore,
      boolean enabled,
      List<String> requirements,
      List<String> versionRequirements,
      boolean isCompatible) {
    this.type = type;
    this.packId = packId;
    this.title = title;
    this.description = description;
    this.isCore = isCore;
    this.enabled = enabled;
    this.requirements = requirements;
    this.versionRequirements = versionRequirements;
    this.isCompatible = isCompatible;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  /**
   * Serialized as pack_id, not packId; the other multiword properties follow the same snake_case
   * mapping.
   */
  @JsonProperty("pack_id")
  @Override
  public String packId() {
    return packId;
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

  @JsonProperty("is_compatible")
  @Override
  public boolean isCompatible() {
    return isCompatible;
  }

  @Override
  public String toString() {
    return "PackRecord{"
        + "type=" + type + ", "
        + "packId=" + packId + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "isCore=" + isCore + ", "
        + "enabled=" + enabled + ", "
        + "requirements=" + requirements + ", "
        + "versionRequirements=" + versionRequirements + ", "
        + "isCompatible=" + isCompatible
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PackRecord) {
      PackRecord that = (PackRecord) o;
      // Compares through that's accessors, so a PackRecord of any subclass with the same nine
      // values counts as equal.
      return this.type.equals(that.type())
          && this.packId.equals(that.packId())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.isCore == that.isCore()
          && this.enabled == that.enabled()
          && this.requirements.equals(that.requirements())
          && this.versionRequirements.equals(that.versionRequirements())
          && this.isCompatible == that.isCompatible();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the nine values in declaration order: multiply by 1000003, then XOR in the next hash,
    // letting int overflow wrap. Booleans contribute 1231 for true and 1237 for false, the values
    // Boolean.hashCode uses, so equal records hash the same.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    h$ ^= this.packId.hashCode();
    h$ *= 1000003;
    h$ ^= this.title.hashCode();
    h$ *= 1000003;
    h$ ^= this.description.hashCode();
    h$ *= 1000003;
    h$ ^= this.isCore ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.enabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.requirements.hashCode();
    h$ *= 1000003;
    h$ ^= this.versionRequirements.hashCode();
    h$ *= 1000003;
    h$ ^= this.isCompatible ? 1231 : 1237;
    return h$;
  }

  /**
   * Setters can be called in any order and more than once, with the last value kept; build can be
   * called repeatedly and does not reset the state.
   */
  static final class Builder extends PackRecord.Builder {
    private String type;
    private String packId;
    private String title;
    private String description;
    private boolean isCore;
    private boolean enabled;
    private List<String> requirements;
    private List<String> versionRequirements;
    private boolean isCompatible;
    /**
     * Bit mask of which primitive booleans were set, since a boolean field cannot be null to show
     * absence: bit 0 is isCore, bit 1 is enabled, bit 2 is isCompatible.
     */
    private byte set$0;
    @Override
    public PackRecord.Builder type(String type) {
      // Each reference setter throws at once on null, so build only has to catch properties that
      // were never set.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public PackRecord.Builder packId(String packId) {
      if (packId == null) {
        throw new NullPointerException("Null packId");
      }
      this.packId = packId;
      return this;
    }
    @Override
    public PackRecord.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public PackRecord.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public PackRecord.Builder isCore(boolean isCore) {
      this.isCore = isCore;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public PackRecord.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      set$0 |= (byte) (1 << 1);
      return this;
    }
    @Override
    public PackRecord.Builder requirements(List<String> requirements) {
      if (requirements == null) {
        throw new NullPointerException("Null requirements");
      }
      this.requirements = requirements;
      return this;
    }
    @Override
    public PackRecord.Builder versionRequirements(List<String> versionRequirements) {
      if (versionRequirements == null) {
        throw new NullPointerException("Null versionRequirements");
      }
      this.versionRequirements = versionRequirements;
      return this;
    }
    @Override
    public PackRecord.Builder isCompatible(boolean isCompatible) {
      this.isCompatible = isCompatible;
      set$0 |= (byte) (1 << 2);
      return this;
    }
    @Override
    public PackRecord build() {
      // All three bits set gives 1 | 2 | 4 = 7, and any other value means a boolean setter was
      // skipped. Example: calling only isCore and isCompatible leaves set$0 at 5, so the block
      // below appends " enabled".
      if (set$0 != 7
          || this.type == null
          || this.packId == null
          || this.title == null
          || this.description == null
          || this.requirements == null
          || this.versionRequirements == null) {
        // Collects every missing property in declaration order, each preceded by a space, so one
        // exception reports all gaps, e.g. "Missing required properties: title enabled".
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.packId == null) {
          missing.append(" packId");
        }
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.description == null) {
          missing.append(" description");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" isCore");
        }
        if ((set$0 & (1 << 1)) == 0) {
          missing.append(" enabled");
        }
        if (this.requirements == null) {
          missing.append(" requirements");
        }
        if (this.versionRequirements == null) {
          missing.append(" versionRequirements");
        }
        if ((set$0 & (1 << 2)) == 0) {
          missing.append(" isCompatible");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PackRecord(
          this.type,
          this.packId,
          this.title,
          this.description,
          this.isCore,
          this.enabled,
          this.requirements,
          this.versionRequirements,
          this.isCompatible);
    }
  }

}
