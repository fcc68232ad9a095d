/*
 * Holds one index entry of a bundle as an immutable value: an id, a title, description, prefix and
 * template file for an index set, an optional update file, and a stream title and description. The
 * nested Builder takes each part and throws NullPointerException at once for any null required
 * part. Its build() refuses to create an instance until all seven required parts are set.
 * Accessors expose the parts under snake_case Jackson property names, and equals, hashCode and
 * toString cover all eight fields.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_BundleMetadata_Index extends BundleMetadata.Index {

  private final String id;

  private final String indexSetTitle;

  private final String indexSetDescription;

  private final String indexSetPrefix;

  private final String indexSetTemplateFile;

  /**
   * The one optional part; it is null when the builder was never given a value or was given null.
   */
  @Nullable
  private final String indexUpdateFile;

  private final String streamTitle;

  private final String streamDescription;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that the seven
   * other arguments are non-null.
   */
  private AutoValue_BundleMetadata_Index(
      String id,
      String indexSetTitle,
      String indexSetDescription,
      String indexSetPrefix,
      String indexSetTemplateFile,
      @Nullable String indexUpdateFile,
      String streamTitle,
      String streamDescription) {
    this.id = id;
    this.indexSetTitle = indexSetTitle;
    this.indexSetDescription = indexSetDescription;
    this.indexSetPrefix = indexSetPrefix;
    this.indexSetTemplateFile = indexSetTemplateFile;
    this.indexUpdateFile = indexUpdateFile;
    this.streamTitle = streamTitle;
    this.streamDescription = streamDescription;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("index_set_title")
  @Override
  public String indexSetTitle() {
    return indexSetTitle;
  }

  @JsonProperty("index_set_description")
  @Override
  public String indexSetDescription() {
    return indexSetDescription;
  }

  @JsonProperty("index_set_prefix")
  @Override
  public String indexSetPrefix() {
    return indexSetPrefix;
  }

  @JsonProperty("index_set_template_file")
  @Override
  public String indexSetTemplateFile() {
    return indexSetTemplateFile;
  }

  /**
   * May return null, so callers must check before use.
   */
  @JsonProperty("index_update_file")
  @Override
  @Nullable
  public String indexUpdateFile() {
    return indexUpdateFile;
  }

  @JsonProperty("stream_title")
  @Override
  public String streamTitle() {
    return streamTitle;
  }

  @JsonProperty("stream_description")
  @Override
  public String streamDescription() {
    return streamDescription;
  }

  /**
   * Prints every field by its Java name, not its JSON key, and shows an unset update file as null.
   */
  @Override
  public String toString() {
    return "Index{"
        + "id=" + id + ", "
        + "indexSetTitle=" + indexSetTitle + ", "
        + "indexSetDescription=" + indexSetDescription + ", "
        + "indexSetPrefix=" + indexSetPrefix + ", "
        + "indexSetTemplateFile=" + indexSetTemplateFile + ", "
        + "indexUpdateFile=" + indexUpdateFile + ", "
        + "streamTitle=" + streamTitle + ", "
        + "streamDescription=" + streamDescription
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any BundleMetadata.Index is accepted, and its fields are read through accessors, so equality
    // depends on values, not on the concrete class.
    if (o instanceof BundleMetadata.Index) {
      BundleMetadata.Index that = (BundleMetadata.Index) o;
      // Required fields use plain equals since they cannot be null here; the update file is
      // compared null-safely, so two nulls match but null never matches a set name.
      return this.id.equals(that.id())
          && this.indexSetTitle.equals(that.indexSetTitle())
          && this.indexSetDescription.equals(that.indexSetDescription())
          && this.indexSetPrefix.equals(that.indexSetPrefix())
          && this.indexSetTemplateFile.equals(that.indexSetTemplateFile())
          && (this.indexUpdateFile == null ? that.indexUpdateFile() == null : this.indexUpdateFile.equals(that.indexUpdateFile()))
          && this.streamTitle.equals(that.streamTitle())
          && this.streamDescription.equals(that.streamDescription());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in the next field's hash, so field order matters,
    // and a null update file adds 0; after the first step h is 1000003 ^ id.hashCode().
    int h = 1;
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= indexSetTitle.hashCode();
    h *= 1000003;
    h ^= indexSetDescription.hashCode();
    h *= 1000003;
    h ^= indexSetPrefix.hashCode();
    h *= 1000003;
    h ^= indexSetTemplateFile.hashCode();
    h *= 1000003;
    h ^= (indexUpdateFile == null) ? 0 : indexUpdateFile.hashCode();
    h *= 1000003;
    h ^= streamTitle.hashCode();
    h *= 1000003;
    h ^= streamDescription.hashCode();
    return h;
  }

  /**
   * Mutable and not reset by build(), so it can produce several equal instances; every setter
   * returns this for chaining.
   */
  static final class Builder extends BundleMetadata.Index.Builder {
    private String id;
    private String indexSetTitle;
    private String indexSetDescription;
    private String indexSetPrefix;
    private String indexSetTemplateFile;
    private String indexUpdateFile;
    private String streamTitle;
    private String streamDescription;
    Builder() {
    }
    @Override
    public BundleMetadata.Index.Builder id(String id) {
      // Null is refused here rather than at build(), so the stack trace points at the caller that
      // passed it.
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public BundleMetadata.Index.Builder indexSetTitle(String indexSetTitle) {
      if (indexSetTitle == null) {
        throw new NullPointerException("Null indexSetTitle");
      }
      this.indexSetTitle = indexSetTitle;
      return this;
    }
    @Override
    public BundleMetadata.Index.Builder indexSetDescription(String indexSetDescription) {
      if (indexSetDescription == null) {
        throw new NullPointerException("Null indexSetDescription");
      }
      this.indexSetDescription = indexSetDescription;
      return this;
    }
    @Override
    public BundleMetadata.Index.Builder indexSetPrefix(String indexSetPrefix) {
      if (indexSetPrefix == null) {
        throw new NullPointerException("Null indexSetPrefix");
      }
      this.indexSetPrefix = indexSetPrefix;
      return this;
    }
    @Override
    public BundleMetadata.Index.Builder indexSetTemplateFile(String indexSetTemplateFile) {
      if (indexSetTemplateFile == null) {
        throw new NullPointerException("Null indexSetTemplateFile");
      }
      this.indexSetTemplateFile = indexSetTemplateFile;
      return this;
    }
    /**
     * Accepts null without complaint, which leaves the update file unset.
     */
    @Override
    public BundleMetadata.Index.Builder indexUpdateFile(String indexUpdateFile) {
      this.indexUpdateFile = indexUpdateFile;
      return this;
    }
    @Override
    public BundleMetadata.Index.Builder streamTitle(String streamTitle) {
      if (streamTitle == null) {
        throw new NullPointerException("Null streamTitle");
      }
      this.streamTitle = streamTitle;
      return this;
    }
    @Override
    public BundleMetadata.Index.Builder streamDescription(String streamDescription) {
      if (streamDescription == null) {
        throw new NullPointerException("Null streamDescription");
      }
      this.streamDescription = streamDescription;
      return this;
    }
    @Override
    public BundleMetadata.Index build() {
      // The check runs before any instance is made, so a half-filled Index is never created.
      if (this.id == null
          || this.indexSetTitle == null
          || this.indexSetDescription == null
          || this.indexSetPrefix == null
          || this.indexSetTemplateFile == null
          || this.streamTitle == null
          || this.streamDescription == null) {
        // Names are appended in field order with a leading space, so a builder missing only
        // streamTitle and streamDescription fails with "Missing required properties: streamTitle
        // streamDescription".
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.indexSetTitle == null) {
          missing.append(" indexSetTitle");
        }
        if (this.indexSetDescription == null) {
          missing.append(" indexSetDescription");
        }
        if (this.indexSetPrefix == null) {
          missing.append(" indexSetPrefix");
        }
        if (this.indexSetTemplateFile == null) {
          missing.append(" indexSetTemplateFile");
        }
        if (this.streamTitle == null) {
          missing.append(" streamTitle");
        }
        if (this.streamDescription == null) {
          missing.append(" streamDescription");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Arguments go in the constructor's declared order; swapping two String arguments would
      // still compile but would mix up fields.
      return new AutoValue_BundleMetadata_Index(
          this.id,
          this.indexSetTitle,
          this.indexSetDescription,
          this.indexSetPrefix,
          this.indexSetTemplateFile,
          this.indexUpdateFile,
          this.streamTitle,
          this.streamDescription);
    }
  }

}
