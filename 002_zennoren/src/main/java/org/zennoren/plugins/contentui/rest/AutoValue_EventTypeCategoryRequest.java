/*
 * Immutable request value for creating or updating an event type category, read and written as
 * JSON. The JSON names are title, description, category, sub_category, summary_template and
 * indicator_template. Instances come only from the nested Builder. Its setters reject null for
 * title, category and subCategory, and build reports any of those three still unset. The other
 * three fields may stay null, and equals, hashCode and toString all treat null as an ordinary
 * value.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

final class AutoValue_EventTypeCategoryRequest extends EventTypeCategoryRequest {

  private final String title;

  @Nullable
  private final String description;

  private final String category;

  private final String subCategory;

  @Nullable
  private final String summaryTemplate;

  @Nullable
  private final String indicatorTemplate;

  /**
   * Private, so the Builder is the only path in. Its checks are what guarantee the three required
   * fields are non-null.
   */
  private AutoValue_EventTypeCategoryRequest(
      String title,
      @Nullable String description,
      String category,
      String subCategory,
      @Nullable String summaryTemplate,
      @Nullable String indicatorTemplate) {
    this.title = title;
    this.description = description;
    this.category = category;
    this.subCategory = subCategory;
    this.summaryTemplate = summaryTemplate;
    this.indicatorTemplate = indicatorTemplate;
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
  @Override
  public String category() {
    return category;
  }

  @JsonProperty("sub_category")
  @Override
  public String subCategory() {
    return subCategory;
  }

  @JsonProperty("summary_template")
  @Nullable
  @Override
  public String summaryTemplate() {
    return summaryTemplate;
  }

  @JsonProperty("indicator_template")
  @Nullable
  @Override
  public String indicatorTemplate() {
    return indicatorTemplate;
  }

  @Override
  public String toString() {
    return "EventTypeCategoryRequest{"
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "category=" + category + ", "
        + "subCategory=" + subCategory + ", "
        + "summaryTemplate=" + summaryTemplate + ", "
        + "indicatorTemplate=" + indicatorTemplate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any EventTypeCategoryRequest, not only this class, and reads the other side through
    // its accessors. Required fields are compared directly because they cannot be null. Optional
    // ones count as equal when both are null.
    if (o instanceof EventTypeCategoryRequest) {
      EventTypeCategoryRequest that = (EventTypeCategoryRequest) o;
      return this.title.equals(that.title())
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && this.category.equals(that.category())
          && this.subCategory.equals(that.subCategory())
          && (this.summaryTemplate == null ? that.summaryTemplate() == null : this.summaryTemplate.equals(that.summaryTemplate()))
          && (this.indicatorTemplate == null ? that.indicatorTemplate() == null : this.indicatorTemplate.equals(that.indicatorTemplate()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 1000003, with int overflow wrapping, and XORs in
    // one field's hash, in the same field order as equals. A null optional field contributes 0.
    // For example, the first step leaves 1000003 ^ title.hashCode().
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= category.hashCode();
    h$ *= 1000003;
    h$ ^= subCategory.hashCode();
    h$ *= 1000003;
    h$ ^= (summaryTemplate == null) ? 0 : summaryTemplate.hashCode();
    h$ *= 1000003;
    h$ ^= (indicatorTemplate == null) ? 0 : indicatorTemplate.hashCode();
    return h$;
  }

  /**
   * Collects values one at a time. Required setters throw NullPointerException at once on null,
   * while the optional setters accept null to clear a value.
   */
  static final class Builder extends EventTypeCategoryRequest.Builder {
    private String title;
    private String description;
    private String category;
    private String subCategory;
    private String summaryTemplate;
    private String indicatorTemplate;
    Builder() {
    }
    @Override
    public EventTypeCategoryRequest.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public EventTypeCategoryRequest.Builder description(String description) {
      this.description = description;
      return this;
    }
    @Override
    public EventTypeCategoryRequest.Builder category(String category) {
      if (category == null) {
        throw new NullPointerException("Null category");
      }
      this.category = category;
      return this;
    }
    @Override
    public EventTypeCategoryRequest.Builder subCategory(String subCategory) {
      if (subCategory == null) {
        throw new NullPointerException("Null subCategory");
      }
      this.subCategory = subCategory;
      return this;
    }
    @Override
    public EventTypeCategoryRequest.Builder summaryTemplate(String summaryTemplate) {
      this.summaryTemplate = summaryTemplate;
      return this;
    }
    @Override
    public EventTypeCategoryRequest.Builder indicatorTemplate(String indicatorTemplate) {
      this.indicatorTemplate = indicatorTemplate;
      return this;
    }
    /**
     * Reports every missing required field in one message, each name with a leading space. With
     * title and subCategory unset, the message reads "Missing required properties: title
     * subCategory". Only category and subCategory are named if title was set.
     */
    @Override
    public EventTypeCategoryRequest build() {
      if (this.title == null
          || this.category == null
          || this.subCategory == null) {
        StringBuilder missing = new StringBuilder();
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.category == null) {
          missing.append(" category");
        }
        if (this.subCategory == null) {
          missing.append(" subCategory");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The fields are passed in the same order as the constructor's parameters, which all have
      // type String. Swapping two of them here would still compile.
      return new AutoValue_EventTypeCategoryRequest(
          this.title,
          this.description,
          this.category,
          this.subCategory,
          this.summaryTemplate,
          this.indicatorTemplate);
    }
  }

}
