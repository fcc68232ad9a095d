/*
 * Holds one immutable message summary template together with the builder that assembles it.
 * Builder setters reject null for templateId, summary and title, and build() throws until all
 * three are set. Instances therefore carry those three non-null, while id and description may be
 * null. Jackson maps the accessors to JSON names, with templateId written as template_id, and
 * mongojack treats id as the document key. equals and hashCode cover the same five values.
 */
package org.zennoren.plugins.contentui;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_MessageSummaryTemplate extends MessageSummaryTemplate {

  private final @Nullable String id;

  private final String templateId;

  private final String summary;

  private final String title;

  private final @Nullable String description;

  /**
   * Private, so only Builder.build() calls it, after the required values have been checked.
   */
  private AutoValue_MessageSummaryTemplate(
      @Nullable String id,
      String templateId,
      String summary,
      String title,
      @Nullable String description) {
    this.id = id;
    this.templateId = templateId;
    this.summary = summary;
    this.title = title;
    this.description = description;
  }

  @JsonProperty(value = "id")
  @Nullable
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
  }

  /**
   * The JSON name is snake case, template_id, while the other four names match their accessors.
   */
  @JsonProperty(value = "template_id")
  @Override
  public String templateId() {
    return templateId;
  }

  @JsonProperty(value = "summary")
  @Override
  public String summary() {
    return summary;
  }

  @JsonProperty(value = "title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty(value = "description")
  @Nullable
  @Override
  public String description() {
    return description;
  }

  @Override
  public String toString() {
    return "MessageSummaryTemplate{"
        + "id=" + id + ", "
        + "templateId=" + templateId + ", "
        + "summary=" + summary + ", "
        + "title=" + title + ", "
        + "description=" + description
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MessageSummaryTemplate) {
      MessageSummaryTemplate that = (MessageSummaryTemplate) o;
      // Accepts any MessageSummaryTemplate and reads the other side through its accessors. id and
      // description count as equal when both are null, and the three required values are compared
      // directly because build() keeps them non-null.
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.templateId.equals(that.templateId())
          && this.summary.equals(that.summary())
          && this.title.equals(that.title())
          && (this.description == null ? that.description() == null : this.description.equals(that.description()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the values in the same order that equals checks them: multiply by 1000003, then XOR in
    // each hash, with null counting as 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= templateId.hashCode();
    h$ *= 1000003;
    h$ ^= summary.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    return h$;
  }

  /**
   * Each setter returns this for chaining, and build() leaves the stored values in place, so one
   * builder can produce several instances.
   */
  static final class Builder extends MessageSummaryTemplate.Builder {
    private @Nullable String id;
    private String templateId;
    private String summary;
    private String title;
    private @Nullable String description;
    Builder() {
    }
    @Override
    public MessageSummaryTemplate.Builder id(@Nullable String id) {
      this.id = id;
      return this;
    }
    @Override
    public MessageSummaryTemplate.Builder templateId(String templateId) {
      // A null required value fails here at once, rather than later in build().
      if (templateId == null) {
        throw new NullPointerException("Null templateId");
      }
      this.templateId = templateId;
      return this;
    }
    @Override
    public MessageSummaryTemplate.Builder summary(String summary) {
      if (summary == null) {
        throw new NullPointerException("Null summary");
      }
      this.summary = summary;
      return this;
    }
    @Override
    public MessageSummaryTemplate.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public MessageSummaryTemplate.Builder description(@Nullable String description) {
      this.description = description;
      return this;
    }
    @Override
    public MessageSummaryTemplate build() {
      // Only values that were never set reach this point. For example, with only summary set the
      // message is "Missing required properties: templateId title".
      if (this.templateId == null
          || this.summary == null
          || this.title == null) {
        StringBuilder missing = new StringBuilder();
        if (this.templateId == null) {
          missing.append(" templateId");
        }
        if (this.summary == null) {
          missing.append(" summary");
        }
        if (this.title == null) {
          missing.append(" title");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_MessageSummaryTemplate(
          this.id,
          this.templateId,
          this.summary,
          this.title,
          this.description);
    }
  }

}
