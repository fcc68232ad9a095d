/*
 * Immutable category record for an event type. title, category and subCategory are required, while
 * id, description and the three template and indicator strings are optional. Jackson maps it with
 * snake_case names such as "sub_category" and "summary_template", and Mongojack treats id as the
 * document key stored as an ObjectId. The nested Builder accepts null for optional properties but
 * rejects it for required ones, and build() checks that the required three are set. So equals and
 * hashCode guard only the optional fields against null.
 */
package org.zennoren.plugins.contentui;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_EventTypeCategory extends EventTypeCategory {

  @Nullable
  private final String id;

  private final String title;

  @Nullable
  private final String description;

  private final String category;

  private final String subCategory;

  @Nullable
  private final String summaryTemplate;

  @Nullable
  private final String indicatorTemplate;

  @Nullable
  private final String defaultIndicator;

  /**
   * Private and unchecked; reached only from build(), which has already validated the three
   * required strings.
   */
  private AutoValue_EventTypeCategory(
      @Nullable String id,
      String title,
      @Nullable String description,
      String category,
      String subCategory,
      @Nullable String summaryTemplate,
      @Nullable String indicatorTemplate,
      @Nullable String defaultIndicator) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.category = category;
    this.subCategory = subCategory;
    this.summaryTemplate = summaryTemplate;
    this.indicatorTemplate = indicatorTemplate;
    this.defaultIndicator = defaultIndicator;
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
  @Override
  public String category() {
    return category;
  }

  /**
   * Serialized as "sub_category", not under the accessor name; the same holds for the three
   * snake_case properties below.
   */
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

  @JsonProperty("default_indicator")
  @Nullable
  @Override
  public String defaultIndicator() {
    return defaultIndicator;
  }

  @Override
  public String toString() {
    // Every field is printed, including nulls, which appear as "null".
    return "EventTypeCategory{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "category=" + category + ", "
        + "subCategory=" + subCategory + ", "
        + "summaryTemplate=" + summaryTemplate + ", "
        + "indicatorTemplate=" + indicatorTemplate + ", "
        + "defaultIndicator=" + defaultIndicator
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EventTypeCategory) {
      EventTypeCategory that = (EventTypeCategory) o;
      // Optional fields use a null-safe ternary, so two nulls are equal while a null and a
      // non-null are not; e.g. if both descriptions are null, that clause is true. Required fields
      // call equals directly because build() guarantees them.
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.title.equals(that.title())
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && this.category.equals(that.category())
          && this.subCategory.equals(that.subCategory())
          && (this.summaryTemplate == null ? that.summaryTemplate() == null : this.summaryTemplate.equals(that.summaryTemplate()))
          && (this.indicatorTemplate == null ? that.indicatorTemplate() == null : this.indicatorTemplate.equals(that.indicatorTemplate()))
          && (this.defaultIndicator == null ? that.defaultIndicator() == null : this.defaultIndicator.equals(that.defaultIndicator()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // A null optional field contributes 0 to the XOR but still takes part in the multiply step;
    // with id null, the first round leaves h$ at 1000003.
    h$ ^= (id == null) ? 0 : id.hashCode();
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
    h$ *= 1000003;
    h$ ^= (defaultIndicator == null) ? 0 : defaultIndicator.hashCode();
    return h$;
  }

  static final class Builder extends EventTypeCategory.Builder {
    private String id;
    private String title;
    private String description;
    private String category;
    private String subCategory;
    private String summaryTemplate;
    private String indicatorTemplate;
    private String defaultIndicator;
    Builder() {
    }
    /**
     * No null check: id is optional, so passing null clears any id set earlier.
     */
    @Override
    public EventTypeCategory.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public EventTypeCategory.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    /**
     * The same holds for description and the three optional setters further down: null is accepted
     * and leaves the property unset.
     */
    @Override
    public EventTypeCategory.Builder description(String description) {
      this.description = description;
      return this;
    }
    @Override
    public EventTypeCategory.Builder category(String category) {
      if (category == null) {
        throw new NullPointerException("Null category");
      }
      this.category = category;
      return this;
    }
    @Override
    public EventTypeCategory.Builder subCategory(String subCategory) {
      if (subCategory == null) {
        throw new NullPointerException("Null subCategory");
      }
      this.subCategory = subCategory;
      return this;
    }
    @Override
    public EventTypeCategory.Builder summaryTemplate(String summaryTemplate) {
      this.summaryTemplate = summaryTemplate;
      return this;
    }
    @Override
    public EventTypeCategory.Builder indicatorTemplate(String indicatorTemplate) {
      this.indicatorTemplate = indicatorTemplate;
      return this;
    }
    @Override
    public EventTypeCategory.Builder defaultIndicator(String defaultIndicator) {
      this.defaultIndicator = defaultIndicator;
      return this;
    }
    @Override
    public EventTypeCategory build() {
      // Only the required trio is checked. A builder with just title and category fails with
      // "Missing required properties: subCategory", while unset optional fields pass through as
      // null.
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
      // Argument order must match the constructor's parameter list; several neighbouring
      // parameters are plain Strings, so a swap would still compile.
      return new AutoValue_EventTypeCategory(
          this.id,
          this.title,
          this.description,
          this.category,
          this.subCategory,
          this.summaryTemplate,
          this.indicatorTemplate,
          this.defaultIndicator);
    }
  }

}
