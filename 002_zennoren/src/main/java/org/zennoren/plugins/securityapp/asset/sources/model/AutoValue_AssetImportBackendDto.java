/*
 * Immutable value for one stored import-backend configuration, created only through its Builder
 * because the constructor is private. The Builder rejects null for title, assetSourceId, createdAt
 * and updatedAt as soon as they are set, and build() names any of them that were never set. id,
 * description, category, priority, config and lastImportedAt may stay null. Each accessor carries
 * the snake_case JSON name used for serialization, and id is mapped to the database _id as an
 * ObjectId. equals and hashCode cover all ten fields, and toBuilder turns an instance back into a
 * Builder so a changed copy can be made.
 */
package org.zennoren.plugins.securityapp.asset.sources.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_AssetImportBackendDto extends AssetImportBackendDto {

  /**
   * May be null, as for a configuration not yet saved; DirectorySearch then treats the backend as
   * having no earlier assets.
   */
  @Nullable
  private final String id;

  private final String title;

  @Nullable
  private final String description;

  @Nullable
  private final List<String> category;

  @Nullable
  private final Integer priority;

  @Nullable
  private final AssetImportBackendConfig config;

  private final String assetSourceId;

  private final DateTime createdAt;

  private final DateTime updatedAt;

  @Nullable
  private final DateTime lastImportedAt;

  /**
   * No null checks here. The required fields are non-null only because build(), the one caller,
   * checks them first.
   */
  private AutoValue_AssetImportBackendDto(
      @Nullable String id,
      String title,
      @Nullable String description,
      @Nullable List<String> category,
      @Nullable Integer priority,
      @Nullable AssetImportBackendConfig config,
      String assetSourceId,
      DateTime createdAt,
      DateTime updatedAt,
      @Nullable DateTime lastImportedAt) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.category = category;
    this.priority = priority;
    this.config = config;
    this.assetSourceId = assetSourceId;
    this.createdAt = createdAt;
    this.updatedAt = updatedAt;
    this.lastImportedAt = lastImportedAt;
  }

  @JsonProperty("id")
  @Nullable
  @Id
  @ObjectId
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
  @Nullable
  @Override
  public String description() {
    return description;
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

  @JsonProperty("config")
  @Nullable
  @Override
  public AssetImportBackendConfig config() {
    return config;
  }

  @JsonProperty("asset_source_id")
  @Override
  public String assetSourceId() {
    return assetSourceId;
  }

  @JsonProperty("created_at")
  @Override
  public DateTime createdAt() {
    return createdAt;
  }

  @JsonProperty("updated_at")
  @Override
  public DateTime updatedAt() {
    return updatedAt;
  }

  @JsonProperty("last_imported_at")
  @Nullable
  @Override
  public DateTime lastImportedAt() {
    return lastImportedAt;
  }

  /**
   * Prints every field, with nulls shown as "null", under the abstract type's name rather than
   * this class's name.
   */
  @Override
  public String toString() {
    return "AssetImportBackendDto{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "category=" + category + ", "
        + "priority=" + priority + ", "
        + "config=" + config + ", "
        + "assetSourceId=" + assetSourceId + ", "
        + "createdAt=" + createdAt + ", "
        + "updatedAt=" + updatedAt + ", "
        + "lastImportedAt=" + lastImportedAt
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AssetImportBackendDto and reads the other side through its accessors, so another
    // implementation with equal values also matches. Nullable fields count as equal when both are
    // null. Required fields are dereferenced directly because they are never null in this class.
    if (o instanceof AssetImportBackendDto) {
      AssetImportBackendDto that = (AssetImportBackendDto) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.title.equals(that.title())
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && (this.category == null ? that.category() == null : this.category.equals(that.category()))
          && (this.priority == null ? that.priority() == null : this.priority.equals(that.priority()))
          && (this.config == null ? that.config() == null : this.config.equals(that.config()))
          && this.assetSourceId.equals(that.assetSourceId())
          && this.createdAt.equals(that.createdAt())
          && this.updatedAt.equals(that.updatedAt())
          && (this.lastImportedAt == null ? that.lastImportedAt() == null : this.lastImportedAt.equals(that.lastImportedAt()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the fields in the same order as equals: multiply by 1000003, then XOR in the field's
    // hash, using 0 for null. For example, with id null the first step gives 1 * 1000003 ^ 0 =
    // 1000003. That value is then multiplied by 1000003 again, wrapping on int overflow, before
    // title is mixed in.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= (category == null) ? 0 : category.hashCode();
    h$ *= 1000003;
    h$ ^= (priority == null) ? 0 : priority.hashCode();
    h$ *= 1000003;
    h$ ^= (config == null) ? 0 : config.hashCode();
    h$ *= 1000003;
    h$ ^= assetSourceId.hashCode();
    h$ *= 1000003;
    h$ ^= createdAt.hashCode();
    h$ *= 1000003;
    h$ ^= updatedAt.hashCode();
    h$ *= 1000003;
    h$ ^= (lastImportedAt == null) ? 0 : lastImportedAt.hashCode();
    return h$;
  }

  /**
   * Seeds a new Builder with this instance's values so one field can be changed and build()
   * called. The result is a new object and this one is left as it was.
   */
  @Override
  public AssetImportBackendDto.Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * Fields start as null so build() can tell which required properties were never set.
   */
  static final class Builder extends AssetImportBackendDto.Builder {
    private String id;
    private String title;
    private String description;
    private List<String> category;
    private Integer priority;
    private AssetImportBackendConfig config;
    private String assetSourceId;
    private DateTime createdAt;
    private DateTime updatedAt;
    private DateTime lastImportedAt;
    Builder() {
    }
    /**
     * Copies each value through source's accessors. It keeps the list reference returned by
     * source.category() rather than copying the list.
     */
    private Builder(AssetImportBackendDto source) {
      this.id = source.id();
      this.title = source.title();
      this.description = source.description();
      this.category = source.category();
      this.priority = source.priority();
      this.config = source.config();
      this.assetSourceId = source.assetSourceId();
      this.createdAt = source.createdAt();
      this.updatedAt = source.updatedAt();
      this.lastImportedAt = source.lastImportedAt();
    }
    /**
     * Optional setters such as this one accept null, which clears a value carried over from
     * toBuilder.
     */
    @Override
    public AssetImportBackendDto.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public AssetImportBackendDto.Builder title(String title) {
      // A null required value fails here at once with a NullPointerException that names the
      // property, before build() is ever reached.
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public AssetImportBackendDto.Builder description(String description) {
      this.description = description;
      return this;
    }
    @Override
    public AssetImportBackendDto.Builder category(List<String> category) {
      this.category = category;
      return this;
    }
    @Override
    public AssetImportBackendDto.Builder priority(Integer priority) {
      this.priority = priority;
      return this;
    }
    @Override
    public AssetImportBackendDto.Builder config(AssetImportBackendConfig config) {
      this.config = config;
      return this;
    }
    @Override
    public AssetImportBackendDto.Builder assetSourceId(String assetSourceId) {
      if (assetSourceId == null) {
        throw new NullPointerException("Null assetSourceId");
      }
      this.assetSourceId = assetSourceId;
      return this;
    }
    @Override
    public AssetImportBackendDto.Builder createdAt(DateTime createdAt) {
      if (createdAt == null) {
        throw new NullPointerException("Null createdAt");
      }
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public AssetImportBackendDto.Builder updatedAt(DateTime updatedAt) {
      if (updatedAt == null) {
        throw new NullPointerException("Null updatedAt");
      }
      this.updatedAt = updatedAt;
      return this;
    }
    @Override
    public AssetImportBackendDto.Builder lastImportedAt(DateTime lastImportedAt) {
      this.lastImportedAt = lastImportedAt;
      return this;
    }
    @Override
    public AssetImportBackendDto build() {
      // Checks all four required properties together so the message lists every missing one. For
      // example, with only title set the text reads "Missing required properties: assetSourceId
      // createdAt updatedAt".
      if (this.title == null
          || this.assetSourceId == null
          || this.createdAt == null
          || this.updatedAt == null) {
        StringBuilder missing = new StringBuilder();
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.assetSourceId == null) {
          missing.append(" assetSourceId");
        }
        if (this.createdAt == null) {
          missing.append(" createdAt");
        }
        if (this.updatedAt == null) {
          missing.append(" updatedAt");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Hands over the builder's current values. Setting new values on this Builder afterwards
      // does not change the built object, though the category list object is the same one.
      return new AutoValue_AssetImportBackendDto(
          this.id,
          this.title,
          this.description,
          this.category,
          this.priority,
          this.config,
          this.assetSourceId,
          this.createdAt,
          this.updatedAt,
          this.lastImportedAt);
    }
  }

}
