/*
 * Immutable value for an import-backend request: a title, an optional description, category and
 * priority, and a config. Unlike the stored form, it has no id, source id or timestamps. The
 * constructor rejects a null title or config with a NullPointerException that names the field.
 * equals and hashCode cover all five values.
 */
package org.zennoren.plugins.securityapp.asset.sources.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;

final class AutoValue_AssetImportBackendRequest extends AssetImportBackendRequest {

  private final String title;

  @Nullable
  private final String description;

  @Nullable
  private final List<String> category;

  @Nullable
  private final Integer priority;

  private final AssetImportBackendConfig config;

  /**
   * Checks run in declaration order, so when both title and config are null the message reads
   * "Null title". A throw leaves no partly built object behind.
   */
  AutoValue_AssetImportBackendRequest(
      String title,
      @Nullable String description,
      @Nullable List<String> category,
      @Nullable Integer priority,
      AssetImportBackendConfig config) {
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    this.description = description;
    this.category = category;
    this.priority = priority;
    if (config == null) {
      throw new NullPointerException("Null config");
    }
    this.config = config;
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
  @Override
  public AssetImportBackendConfig config() {
    return config;
  }

  @Override
  public String toString() {
    return "AssetImportBackendRequest{"
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "category=" + category + ", "
        + "priority=" + priority + ", "
        + "config=" + config
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any AssetImportBackendRequest by its accessor values. title and config are compared
    // directly because the constructor forbids null for them.
    if (o instanceof AssetImportBackendRequest) {
      AssetImportBackendRequest that = (AssetImportBackendRequest) o;
      return this.title.equals(that.title())
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && (this.category == null ? that.category() == null : this.category.equals(that.category()))
          && (this.priority == null ? that.priority() == null : this.priority.equals(that.priority()))
          && this.config.equals(that.config());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same fold as the other value types: multiply by 1000003, then XOR in each field's
    // hash, with 0 standing for a null optional field.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= (category == null) ? 0 : category.hashCode();
    h$ *= 1000003;
    h$ ^= (priority == null) ? 0 : priority.hashCode();
    h$ *= 1000003;
    h$ ^= config.hashCode();
    return h$;
  }

}
