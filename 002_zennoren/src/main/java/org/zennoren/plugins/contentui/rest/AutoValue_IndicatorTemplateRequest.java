/*
 * Immutable request value for an indicator template, read and written as JSON. It has four
 * required strings: type, title, indicator and default_indicator. It also has an optional
 * description and five optional string lists: info, primary, success, warning and danger.
 * Instances come only from the nested Builder. Its setters reject null for the required fields,
 * and build reports any that are still unset. Optional fields stay null when not given, and
 * equals, hashCode and toString handle null for them.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;

final class AutoValue_IndicatorTemplateRequest extends IndicatorTemplateRequest {

  private final String type;

  private final String title;

  @Nullable
  private final String description;

  /**
   * The five lists are stored as handed to the builder, without copying, and may each be null.
   */
  @Nullable
  private final List<String> info;

  @Nullable
  private final List<String> primary;

  @Nullable
  private final List<String> success;

  @Nullable
  private final List<String> warning;

  @Nullable
  private final List<String> danger;

  private final String indicator;

  private final String defaultIndicator;

  /**
   * Private; only Builder.build calls it, after confirming the four required strings are non-null.
   */
  private AutoValue_IndicatorTemplateRequest(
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

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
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

  @JsonProperty("info")
  @Nullable
  @Override
  public List<String> info() {
    return info;
  }

  @JsonProperty("primary")
  @Nullable
  @Override
  public List<String> primary() {
    return primary;
  }

  @JsonProperty("success")
  @Nullable
  @Override
  public List<String> success() {
    return success;
  }

  @JsonProperty("warning")
  @Nullable
  @Override
  public List<String> warning() {
    return warning;
  }

  @JsonProperty("danger")
  @Nullable
  @Override
  public List<String> danger() {
    return danger;
  }

  @JsonProperty("indicator")
  @Override
  public String indicator() {
    return indicator;
  }

  @JsonProperty("default_indicator")
  @Override
  public String defaultIndicator() {
    return defaultIndicator;
  }

  @Override
  public String toString() {
    return "IndicatorTemplateRequest{"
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
    // Accepts any IndicatorTemplateRequest. A null list equals only null, so a request with an
    // empty info list does not equal one whose info list is null. Lists compare element by element
    // in order.
    if (o instanceof IndicatorTemplateRequest) {
      IndicatorTemplateRequest that = (IndicatorTemplateRequest) o;
      return this.type.equals(that.type())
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
    // Ten rounds of multiplying by 1000003 and XORing in one field's hash, in the same order as
    // equals, with int overflow wrapping. A null optional field adds 0. That means a null list and
    // an empty list usually hash differently, since an empty List hashes to 1.
    int h$ = 1;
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
   * Setters for the required fields throw NullPointerException on null. The setters for
   * description and the five lists accept null, which clears a value set earlier.
   */
  static final class Builder extends IndicatorTemplateRequest.Builder {
    private String type;
    private String title;
    private String description;
    private List<String> info;
    private List<String> primary;
    private List<String> success;
    private List<String> warning;
    private List<String> danger;
    private String indicator;
    private String defaultIndicator;
    Builder() {
    }
    @Override
    public IndicatorTemplateRequest.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder description(String description) {
      this.description = description;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder info(List<String> info) {
      this.info = info;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder primary(List<String> primary) {
      this.primary = primary;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder success(List<String> success) {
      this.success = success;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder warning(List<String> warning) {
      this.warning = warning;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder danger(List<String> danger) {
      this.danger = danger;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder indicator(String indicator) {
      if (indicator == null) {
        throw new NullPointerException("Null indicator");
      }
      this.indicator = indicator;
      return this;
    }
    @Override
    public IndicatorTemplateRequest.Builder defaultIndicator(String defaultIndicator) {
      if (defaultIndicator == null) {
        throw new NullPointerException("Null defaultIndicator");
      }
      this.defaultIndicator = defaultIndicator;
      return this;
    }
    /**
     * Checks only the four required fields; optional ones may still be null. With indicator and
     * defaultIndicator unset, the exception message is "Missing required properties: indicator
     * defaultIndicator".
     */
    @Override
    public IndicatorTemplateRequest build() {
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
      // Arguments follow the constructor's parameter order. Several neighbouring parameters share
      // a type, so a swap here would still compile.
      return new AutoValue_IndicatorTemplateRequest(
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
