/*
 * Describes one pipeline group within bundle processing content as an immutable value. It holds an
 * id, a title, a description, a set of pipeline strings and an optional set of tags. Its builder
 * rejects null at each of the four required setters but accepts null tags, and build() throws
 * listing whichever required properties were never set. Jackson property names on the accessors
 * fix the serialized keys. Equality and hashing handle tags null-aware, so a group without tags
 * equals only another group without tags.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

import javax.annotation.Nullable;

final class AutoValue_BundleProcessingContent_PipelineGroup extends BundleProcessingContent.PipelineGroup {

  private final String id;

  private final String title;

  private final String description;

  private final Set<String> pipelines;

  /**
   * Only optional property; null means no tags were given and is kept distinct from an empty set
   * by equals.
   */
  @Nullable
  private final Set<String> tags;

  private AutoValue_BundleProcessingContent_PipelineGroup(
      String id,
      String title,
      String description,
      Set<String> pipelines,
      @Nullable Set<String> tags) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.pipelines = pipelines;
    this.tags = tags;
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

  @JsonProperty(value = "pipelines")
  @Override
  public Set<String> pipelines() {
    return pipelines;
  }

  @JsonProperty(value = "tags")
  @Nullable
  @Override
  public Set<String> tags() {
    return tags;
  }

  @Override
  public String toString() {
    return "PipelineGroup{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "pipelines=" + pipelines + ", "
        + "tags=" + tags
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BundleProcessingContent.PipelineGroup) {
      BundleProcessingContent.PipelineGroup that = (BundleProcessingContent.PipelineGroup) o;
      return this.id.equals(that.id())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.pipelines.equals(that.pipelines())
          && (this.tags == null ? that.tags() == null : this.tags.equals(that.tags()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= pipelines.hashCode();
    h$ *= 1000003;
    // Null tags contribute 0, the same as an empty set, whose hash is the sum of no element
    // hashes; the two cases share a hash, but equals still tells them apart.
    h$ ^= (tags == null) ? 0 : tags.hashCode();
    return h$;
  }

  static final class Builder extends BundleProcessingContent.PipelineGroup.Builder {
    private String id;
    private String title;
    private String description;
    private Set<String> pipelines;
    private Set<String> tags;

    Builder() {
    }

    @Override
    public BundleProcessingContent.PipelineGroup.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }

    @Override
    public BundleProcessingContent.PipelineGroup.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }

    @Override
    public BundleProcessingContent.PipelineGroup.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }

    @Override
    public BundleProcessingContent.PipelineGroup.Builder pipelines(Set<String> pipelines) {
      if (pipelines == null) {
        throw new NullPointerException("Null pipelines");
      }
      this.pipelines = pipelines;
      return this;
    }

    /**
     * No null check here, so passing null clears tags set by an earlier call.
     */
    @Override
    public BundleProcessingContent.PipelineGroup.Builder tags(@Nullable Set<String> tags) {
      this.tags = tags;
      return this;
    }

    @Override
    public BundleProcessingContent.PipelineGroup build() {
      // Tags are left out of this check, so a builder given only id, title, description and
      // pipelines builds a group with null tags.
      if (id == null
          || title == null
          || description == null
          || pipelines == null) {
        // Names are appended in declaration order with leading spaces, so a builder missing title
        // and pipelines fails with "Missing required properties: title pipelines".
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
        if (pipelines == null) {
          missing.append(" pipelines");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BundleProcessingContent_PipelineGroup(
          this.id,
          this.title,
          this.description,
          this.pipelines,
          this.tags);
    }
  }

}
