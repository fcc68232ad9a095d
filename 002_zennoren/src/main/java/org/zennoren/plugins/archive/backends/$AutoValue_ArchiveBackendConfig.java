/*
 * An immutable archive backend configuration that holds an id, title, description and settings,
 * plus a builder that creates or copies one. The constructor and the builder setters reject null
 * for every field except id. equals and hashCode compare all four values, with a null id treated
 * as its own value. The builder can start empty or from an existing config through toBuilder.
 * build checks the required fields before it calls the AutoValue_ArchiveBackendConfig constructor.
 */
package org.zennoren.plugins.archive.backends;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;
import javax.validation.constraints.NotBlank;

import org.mongojack.Id;
import org.mongojack.ObjectId;

 abstract class $AutoValue_ArchiveBackendConfig extends ArchiveBackendConfig {

  /**
   * This is the only field that may be null, so equals and hashCode each give it a separate null
   * branch.
   */
  private final @Nullable String id;

  private final @NotBlank String title;

  private final String description;

  private final ArchiveBackendSettingsDTO settings;

  $AutoValue_ArchiveBackendConfig(
      @Nullable String id,
      @NotBlank String title,
      String description,
      ArchiveBackendSettingsDTO settings) {
    // id is stored without a check, because both the accessor and the constructor parameter allow
    // null.
    this.id = id;
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (description == null) {
      throw new NullPointerException("Null description");
    }
    this.description = description;
    if (settings == null) {
      throw new NullPointerException("Null settings");
    }
    this.settings = settings;
  }

  @JsonProperty("id")
  @Override
  @Nullable
  @Id
  @ObjectId
  public String id() {
    return id;
  }

  @JsonProperty("title")
  @Override
  @NotBlank
  public String title() {
    return title;
  }

  @JsonProperty("description")
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("settings")
  @Override
  public ArchiveBackendSettingsDTO settings() {
    return settings;
  }

  @Override
  public String toString() {
    return "ArchiveBackendConfig{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "settings=" + settings
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The match is on the abstract type and reads through its accessors, so any
    // ArchiveBackendConfig with the same four values is equal.
    if (o instanceof ArchiveBackendConfig) {
      ArchiveBackendConfig that = (ArchiveBackendConfig) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.settings.equals(that.settings());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing its hash. A null id adds
    // 0, so two configs that differ only by a null versus a present id usually hash differently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= settings.hashCode();
    return h$;
  }

  @Override
  public ArchiveBackendConfig.Builder toBuilder() {
    // The new builder starts with this instance's four values, so a caller can change one field
    // and build a modified copy.
    return new $AutoValue_ArchiveBackendConfig.Builder(this);
  }

   static class Builder extends ArchiveBackendConfig.Builder {
    private String id;
    private @NotBlank String title;
    private String description;
    private ArchiveBackendSettingsDTO settings;
    /**
     * Every field starts null here; ArchiveBackendConfig.builder() then sets description to an
     * empty string, which leaves title and settings as the only values still required.
     */
    Builder() {
    }
    private Builder(ArchiveBackendConfig source) {
      this.id = source.id();
      this.title = source.title();
      this.description = source.description();
      this.settings = source.settings();
    }
    @Override
    public ArchiveBackendConfig.Builder id(@Nullable String id) {
      this.id = id;
      return this;
    }
    @Override
    public ArchiveBackendConfig.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public ArchiveBackendConfig.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }
    @Override
    public ArchiveBackendConfig.Builder settings(ArchiveBackendSettingsDTO settings) {
      if (settings == null) {
        throw new NullPointerException("Null settings");
      }
      this.settings = settings;
      return this;
    }
    @Override
    public ArchiveBackendConfig build() {
      // All missing required names are collected before the throw, so one failure reports every
      // gap. For example, with title and settings unset the message is "Missing required
      // properties: title settings".
      if (this.title == null
          || this.description == null
          || this.settings == null) {
        StringBuilder missing = new StringBuilder();
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.description == null) {
          missing.append(" description");
        }
        if (this.settings == null) {
          missing.append(" settings");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ArchiveBackendConfig(
          this.id,
          this.title,
          this.description,
          this.settings);
    }
  }

}
