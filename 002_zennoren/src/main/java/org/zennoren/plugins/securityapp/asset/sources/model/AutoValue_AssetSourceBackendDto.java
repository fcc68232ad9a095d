/*
 * Immutable value for a stored asset source: an optional id and description, a required title and
 * a required connection config. Instances come only from the Builder. Its setters reject a null
 * title or config at once, and its build() names any of these still unset. id() is mapped to the
 * database _id as an ObjectId, and each accessor carries its JSON name. toBuilder seeds a Builder
 * from an instance so a changed copy can be built.
 */
package org.zennoren.plugins.securityapp.asset.sources.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_AssetSourceBackendDto extends AssetSourceBackendDto {

  @Nullable
  private final String id;

  private final String title;

  @Nullable
  private final String description;

  private final AssetSourceBackendConfig config;

  /**
   * No checks here, because build() has already confirmed that title and config are set.
   */
  private AutoValue_AssetSourceBackendDto(
      @Nullable String id,
      String title,
      @Nullable String description,
      AssetSourceBackendConfig config) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.config = config;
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

  @JsonProperty("config")
  @Override
  public AssetSourceBackendConfig config() {
    return config;
  }

  @Override
  public String toString() {
    return "AssetSourceBackendDto{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "config=" + config
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any AssetSourceBackendDto through its accessors. id and description match
    // when both are null, while title and config are compared directly.
    if (o instanceof AssetSourceBackendDto) {
      AssetSourceBackendDto that = (AssetSourceBackendDto) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.title.equals(that.title())
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && this.config.equals(that.config());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field, multiplies by 1000003 and XORs in its hash, using 0 for a
    // null id or description. Equal instances therefore always hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= config.hashCode();
    return h$;
  }

  @Override
  public AssetSourceBackendDto.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends AssetSourceBackendDto.Builder {
    private String id;
    private String title;
    private String description;
    private AssetSourceBackendConfig config;
    Builder() {
    }
    /**
     * Takes the config reference returned by source.config() without duplicating the config
     * object.
     */
    private Builder(AssetSourceBackendDto source) {
      this.id = source.id();
      this.title = source.title();
      this.description = source.description();
      this.config = source.config();
    }
    @Override
    public AssetSourceBackendDto.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public AssetSourceBackendDto.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public AssetSourceBackendDto.Builder description(String description) {
      this.description = description;
      return this;
    }
    @Override
    public AssetSourceBackendDto.Builder config(AssetSourceBackendConfig config) {
      // config is required here, unlike the nullable config of the import-backend DTO.
      if (config == null) {
        throw new NullPointerException("Null config");
      }
      this.config = config;
      return this;
    }
    @Override
    public AssetSourceBackendDto build() {
      // For example, a Builder from the no-argument constructor with only title set throws
      // "Missing required properties: config".
      if (this.title == null
          || this.config == null) {
        StringBuilder missing = new StringBuilder();
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.config == null) {
          missing.append(" config");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AssetSourceBackendDto(
          this.id,
          this.title,
          this.description,
          this.config);
    }
  }

}
