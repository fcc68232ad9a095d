/*
 * Immutable implementation of AssetDto with its nested Builder, which is also the builder Jackson
 * uses to read assets. The setters for name and details reject null, the others accept null, and
 * build() fails if name or details is still unset. equals and hashCode guard the five nullable
 * fields and use name and details directly. toBuilder copies every field into a new Builder, so
 * values are changed by copying, never in place.
 */
package org.zennoren.plugins.securityapp.asset.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_AssetDto extends AssetDto {

  /**
   * Null until the asset has been stored.
   */
  @Nullable
  private final String id;

  private final String name;

  @Nullable
  private final String dn;

  @Nullable
  private final List<String> category;

  @Nullable
  private final Integer priority;

  @Nullable
  private final String importedFrom;

  private final AssetDetails details;

  /**
   * Reached only from build(), after name and details are checked; the nullable fields are stored
   * as given.
   */
  private AutoValue_AssetDto(
      @Nullable String id,
      String name,
      @Nullable String dn,
      @Nullable List<String> category,
      @Nullable Integer priority,
      @Nullable String importedFrom,
      AssetDetails details) {
    this.id = id;
    this.name = name;
    this.dn = dn;
    this.category = category;
    this.priority = priority;
    this.importedFrom = importedFrom;
    this.details = details;
  }

  @JsonProperty("id")
  @Nullable
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("dn")
  @Nullable
  @Override
  public String dn() {
    return dn;
  }

  @JsonProperty("category")
  @Nullable
  @Override
  public List<String> category() {
    return category;
  }

  @JsonProperty("priority")
  @Nullable
  @Override
  public Integer priority() {
    return priority;
  }

  @JsonProperty("imported_from")
  @Nullable
  @Override
  public String importedFrom() {
    return importedFrom;
  }

  @JsonProperty("details")
  @Override
  public AssetDetails details() {
    return details;
  }

  @Override
  public String toString() {
    return "AssetDto{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "dn=" + dn + ", "
        + "category=" + category + ", "
        + "priority=" + priority + ", "
        + "importedFrom=" + importedFrom + ", "
        + "details=" + details
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AssetDto) {
      AssetDto that = (AssetDto) o;
      // Each nullable field is compared null-safely, so two values both lacking a dn still match.
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.name.equals(that.name())
          && (this.dn == null ? that.dn() == null : this.dn.equals(that.dn()))
          && (this.category == null ? that.category() == null : this.category.equals(that.category()))
          && (this.priority == null ? that.priority() == null : this.priority.equals(that.priority()))
          && (this.importedFrom == null ? that.importedFrom() == null : this.importedFrom.equals(that.importedFrom()))
          && this.details.equals(that.details());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Null fields contribute 0 after the multiply, so a missing dn and a dn hashing to 0 give the
    // same result at that step.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= (dn == null) ? 0 : dn.hashCode();
    h$ *= 1000003;
    h$ ^= (category == null) ? 0 : category.hashCode();
    h$ *= 1000003;
    h$ ^= (priority == null) ? 0 : priority.hashCode();
    h$ *= 1000003;
    h$ ^= (importedFrom == null) ? 0 : importedFrom.hashCode();
    h$ *= 1000003;
    h$ ^= details.hashCode();
    return h$;
  }

  @Override
  public AssetDto.Builder toBuilder() {
    // The new builder copies references, so the category list is shared with this value.
    return new Builder(this);
  }

  static final class Builder extends AssetDto.Builder {
    private String id;
    private String name;
    private String dn;
    private List<String> category;
    private Integer priority;
    private String importedFrom;
    private AssetDetails details;
    Builder() {
    }
    /**
     * Copy constructor used by toBuilder; all fields start from the source, which already passed
     * build()'s checks.
     */
    private Builder(AssetDto source) {
      this.id = source.id();
      this.name = source.name();
      this.dn = source.dn();
      this.category = source.category();
      this.priority = source.priority();
      this.importedFrom = source.importedFrom();
      this.details = source.details();
    }
    @Override
    public AssetDto.Builder id(String id) {
      // No null check, so id(null) clears an id, for example to store a copy as a new asset.
      this.id = id;
      return this;
    }
    @Override
    public AssetDto.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public AssetDto.Builder dn(String dn) {
      this.dn = dn;
      return this;
    }
    @Override
    public AssetDto.Builder category(List<String> category) {
      // The list is stored as given; later changes to it show through the built value.
      this.category = category;
      return this;
    }
    @Override
    public AssetDto.Builder priority(Integer priority) {
      this.priority = priority;
      return this;
    }
    @Override
    public AssetDto.Builder importedFrom(String importedFrom) {
      this.importedFrom = importedFrom;
      return this;
    }
    @Override
    public AssetDto.Builder details(AssetDetails details) {
      // Rejected here as well as in build(), so a null never gets past the setter.
      if (details == null) {
        throw new NullPointerException("Null details");
      }
      this.details = details;
      return this;
    }
    @Override
    public AssetDto build() {
      // With neither name nor details set, the message is "Missing required properties: name
      // details".
      if (this.name == null
          || this.details == null) {
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.details == null) {
          missing.append(" details");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AssetDto(
          this.id,
          this.name,
          this.dn,
          this.category,
          this.priority,
          this.importedFrom,
          this.details);
    }
  }

}
