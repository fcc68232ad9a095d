/*
 * Immutable request value for a message summary template, serialized as template_id, summary,
 * title and description. It has no builder. Its package-private constructor itself rejects null
 * for the three required fields, and description may be null. Because only description can be
 * null, equals and hashCode guard that one field alone.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

final class AutoValue_MessageSummaryTemplateRequest extends MessageSummaryTemplateRequest {

  private final String templateId;

  private final String summary;

  private final String title;

  @Nullable
  private final String description;

  /**
   * Checks run in parameter order, and the first null found throws, so a call with both templateId
   * and title null reports only templateId.
   */
  AutoValue_MessageSummaryTemplateRequest(
      String templateId,
      String summary,
      String title,
      @Nullable String description) {
    if (templateId == null) {
      throw new NullPointerException("Null templateId");
    }
    this.templateId = templateId;
    if (summary == null) {
      throw new NullPointerException("Null summary");
    }
    this.summary = summary;
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    this.description = description;
  }

  @JsonProperty("template_id")
  @Override
  public String templateId() {
    return templateId;
  }

  @JsonProperty("summary")
  @Override
  public String summary() {
    return summary;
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

  @Override
  public String toString() {
    return "MessageSummaryTemplateRequest{"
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
    // Compares with any MessageSummaryTemplateRequest through its accessors. Only description is
    // allowed to be null on both sides.
    if (o instanceof MessageSummaryTemplateRequest) {
      MessageSummaryTemplateRequest that = (MessageSummaryTemplateRequest) o;
      return this.templateId.equals(that.templateId())
          && this.summary.equals(that.summary())
          && this.title.equals(that.title())
          && (this.description == null ? that.description() == null : this.description.equals(that.description()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each field's hash in the same order as equals. A null
    // description adds 0.
    int h$ = 1;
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

}
