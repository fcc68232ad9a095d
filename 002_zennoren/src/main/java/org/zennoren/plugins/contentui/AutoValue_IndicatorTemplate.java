/*
 * Holds one immutable indicator template record and the builder that assembles it. Values enter
 * only through Builder. Its setters for type, title, indicator and defaultIndicator reject null at
 * once, and build() refuses to proceed while any of those four is unset. An instance therefore has
 * them non-null, while the other seven values may be null. Jackson reads and writes the record
 * through the annotated accessors, and mongojack treats id as the document key. equals and
 * hashCode compare and mix the same eleven values, so templates that are equal by value also hash
 * alike.
 */
package org.zennoren.plugins.contentui;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_IndicatorTemplate extends IndicatorTemplate {

  private final @Nullable String id;

  private final String type;

  private final String title;

  private final @Nullable String description;

  /**
   * The five list values are held exactly as the builder passed them, with no copy or null check
   * here, and any of them may be null.
   */
  private final @Nullable List<String> info;

  private final @Nullable List<String> primary;

  private final @Nullable List<String> success;

  private final @Nullable List<String> warning;

  private final @Nullable List<String> danger;

  private final String indicator;

  private final String defaultIndicator;

  /**
   * Private, so the only caller is Builder.build(), which has already checked the four required
   * values; that is why no null checks are repeated here.
   */
  private AutoValue_IndicatorTemplate(
      @Nullable String id,
      String type,
      String title,
      @Nullable String description,
      @Nullable List<String> info,
      @Nullable List<String> primary,
      @Nullable List<String> success,
      @Nullable List<String> warning,
      @Nullable List<String> danger,
      String indicator,
      String defaultIndicator) {
    this.id = id;
    this.type = type;
    this.title = title;
    this.description = description;
    this.info = info;
    this.primary = primary;
    this.success = success;
    this.warning = warning;
    this.danger = danger;
    this.indicator = indicator;
    this.defaultIndicator = defaultIndicator;
  }

  /**
   * The JSON name is id, and the mongojack annotations map it to the document's _id, stored as an
   * ObjectId; the value may be null.
   */
  @JsonProperty(value = "id")
  @Nullable
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
  }

  @JsonProperty(value = "type")
  @Override
  public String type() {
    return type;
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

  @JsonProperty(value = "info")
  @Nullable
  @Override
  public List<String> info() {
    return info;
  }

  @JsonProperty(value = "primary")
  @Nullable
  @Override
  public List<String> primary() {
    return primary;
  }

  @JsonProperty(value = "success")
  @Nullable
  @Override
  public List<String> success() {
    return success;
  }

  @JsonProperty(value = "warning")
  @Nullable
  @Override
  public List<String> warning() {
    return warning;
  }

  @JsonProperty(value = "danger")
  @Nullable
  @Override
  public List<String> danger() {
    return danger;
  }

  @JsonProperty(value = "indicator")
  @Override
  public String indicator() {
    return indicator;
  }

  /**
   * The JSON name is the snake case default_indicator, unlike the Java accessor; every other JSON
   * name here matches its accessor.
   */
  @JsonProperty(value = "default_indicator")
  @Override
  public String defaultIndicator() {
    return defaultIndicator;
  }

  @Override
  public String toString() {
    // Null values print as the text null, and each list prints through its own toString.
    return "IndicatorTemplate{"
        + "id=" + id + ", "
        + "type=" + type + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "info=" + info + ", "
        + "primary=" + primary + ", "
        + "success=" + success + ", "
        + "warning=" + warning + ", "
        + "danger=" + danger + ", "
        + "indicator=" + indicator + ", "
        + "defaultIndicator=" + defaultIndicator
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any IndicatorTemplate, not only this class, and reads the other side through its
    // accessors, so another implementation holding equal values compares equal.
    if (o instanceof IndicatorTemplate) {
      IndicatorTemplate that = (IndicatorTemplate) o;
      // Nullable values count as equal when both are null. The four required values are called
      // directly because build() guarantees they are non-null.
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.type.equals(that.type())
          && this.title.equals(that.title())
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && (this.info == null ? that.info() == null : this.info.equals(that.info()))
          && (this.primary == null ? that.primary() == null : this.primary.equals(that.primary()))
          && (this.success == null ? that.success() == null : this.success.equals(that.success()))
          && (this.warning == null ? that.warning() == null : this.warning.equals(that.warning()))
          && (this.danger == null ? that.danger() == null : this.danger.equals(that.danger()))
          && this.indicator.equals(that.indicator())
          && this.defaultIndicator.equals(that.defaultIndicator());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in one value's hash, with null counting as 0, in
    // the same order that equals checks them. For example, the first step gives 1 * 1000003 =
    // 1000003, which is XORed with 0 when id is null. Later multiplications overflow and wrap, as
    // Java int arithmetic does.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= (info == null) ? 0 : info.hashCode();
    h$ *= 1000003;
    h$ ^= (primary == null) ? 0 : primary.hashCode();
    h$ *= 1000003;
    h$ ^= (success == null) ? 0 : success.hashCode();
    h$ *= 1000003;
    h$ ^= (warning == null) ? 0 : warning.hashCode();
    h$ *= 1000003;
    h$ ^= (danger == null) ? 0 : danger.hashCode();
    h$ *= 1000003;
    h$ ^= indicator.hashCode();
    h$ *= 1000003;
    h$ ^= defaultIndicator.hashCode();
    return h$;
  }

  /**
   * A mutable collector for the eleven values. Each setter returns this so calls chain. It can be
   * reused, because build() reads the current values without clearing them.
   */
  static final class Builder extends IndicatorTemplate.Builder {
    private @Nullable String id;
    private String type;
    private String title;
    private @Nullable String description;
    private @Nullable List<String> info;
    private @Nullable List<String> primary;
    private @Nullable List<String> success;
    private @Nullable List<String> warning;
    private @Nullable List<String> danger;
    private String indicator;
    private String defaultIndicator;
    Builder() {
    }
    @Override
    public IndicatorTemplate.Builder id(@Nullable String id) {
      this.id = id;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder type(String type) {
      // Required values fail fast with a NullPointerException at the setter, so a null can never
      // be stored for them.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder description(@Nullable String description) {
      this.description = description;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder info(@Nullable List<String> info) {
      this.info = info;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder primary(@Nullable List<String> primary) {
      this.primary = primary;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder success(@Nullable List<String> success) {
      this.success = success;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder warning(@Nullable List<String> warning) {
      this.warning = warning;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder danger(@Nullable List<String> danger) {
      this.danger = danger;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder indicator(String indicator) {
      if (indicator == null) {
        throw new NullPointerException("Null indicator");
      }
      this.indicator = indicator;
      return this;
    }
    @Override
    public IndicatorTemplate.Builder defaultIndicator(String defaultIndicator) {
      if (defaultIndicator == null) {
        throw new NullPointerException("Null defaultIndicator");
      }
      this.defaultIndicator = defaultIndicator;
      return this;
    }
    @Override
    public IndicatorTemplate build() {
      // Catches required values that were never set, and the message lists every missing one in
      // declaration order. For example, with type and indicator unset it reads "Missing required
      // properties: type indicator".
      if (this.type == null
          || this.title == null
          || this.indicator == null
          || this.defaultIndicator == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.indicator == null) {
          missing.append(" indicator");
        }
        if (this.defaultIndicator == null) {
          missing.append(" defaultIndicator");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Hands the builder's current references, lists included, straight to the new instance.
      return new AutoValue_IndicatorTemplate(
          this.id,
          this.type,
          this.title,
          this.description,
          this.info,
          this.primary,
          this.success,
          this.warning,
          this.danger,
          this.indicator,
          this.defaultIndicator);
    }
  }

}
