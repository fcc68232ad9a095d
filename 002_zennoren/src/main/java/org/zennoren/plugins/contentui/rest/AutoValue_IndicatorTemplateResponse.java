/*
 * An immutable value type carrying an indicator template's five optional string lists (info,
 * primary, success, warning, danger) plus two required strings, indicator and defaultIndicator.
 * Callers fill a mutable Builder, and build() checks the two required strings before calling the
 * private constructor. Each accessor carries a Jackson JsonProperty name equal to its own name, so
 * the object serializes under those keys. equals and hashCode both cover all seven fields,
 * null-aware for the lists and direct for the two strings, so equal instances hash alike.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_IndicatorTemplateResponse extends IndicatorTemplateResponse {

  /**
   * The five lists may be null and are stored by reference exactly as the Builder received them,
   * so later changes to a caller's list show through this object.
   */
  private final @Nullable List<String> info;
  private final @Nullable List<String> primary;
  private final @Nullable List<String> success;
  private final @Nullable List<String> warning;
  private final @Nullable List<String> danger;
  /**
   * The required strings are non-null in every instance, because the only caller of the
   * constructor is build(), which refuses to proceed while either is unset.
   */
  private final String indicator;
  private final String defaultIndicator;

  /**
   * Private, so instances come only from Builder.build(); it assigns without checks and relies on
   * build() for the required-field rule.
   */
  private AutoValue_IndicatorTemplateResponse(
      @Nullable List<String> info,
      @Nullable List<String> primary,
      @Nullable List<String> success,
      @Nullable List<String> warning,
      @Nullable List<String> danger,
      String indicator,
      String defaultIndicator) {
    this.info = info;
    this.primary = primary;
    this.success = success;
    this.warning = warning;
    this.danger = danger;
    this.indicator = indicator;
    this.defaultIndicator = defaultIndicator;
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

  @JsonProperty("defaultIndicator")
  @Override
  public String defaultIndicator() {
    return defaultIndicator;
  }

  @Override
  public String toString() {
    return "IndicatorTemplateResponse{"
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
    // Accepts any IndicatorTemplateResponse and reads the other side through its accessors, so it
    // can equal another implementation holding the same values; a null list matches only a null
    // list.
    if (o instanceof IndicatorTemplateResponse) {
      IndicatorTemplateResponse that = (IndicatorTemplateResponse) o;
      return ((this.info == null) ? (that.info() == null) : this.info.equals(that.info()))
          && ((this.primary == null) ? (that.primary() == null) : this.primary.equals(that.primary()))
          && ((this.success == null) ? (that.success() == null) : this.success.equals(that.success()))
          && ((this.warning == null) ? (that.warning() == null) : this.warning.equals(that.warning()))
          && ((this.danger == null) ? (that.danger() == null) : this.danger.equals(that.danger()))
          && (this.indicator.equals(that.indicator()))
          && (this.defaultIndicator.equals(that.defaultIndicator()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 in overflowing int arithmetic and XORs in one field's hash,
    // with null lists adding 0; with all five lists null, h$ after the list steps is 1 multiplied
    // by 1000003 six times before the indicator hash is mixed in.
    int h$ = 1;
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
   * Mutable and unsynchronized: fields start null and each setter overwrites, so the last call for
   * a property wins.
   */
  static final class Builder extends IndicatorTemplateResponse.Builder {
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
    public IndicatorTemplateResponse.Builder info(List<String> info) {
      this.info = info;
      return this;
    }
    @Override
    public IndicatorTemplateResponse.Builder primary(List<String> primary) {
      this.primary = primary;
      return this;
    }
    @Override
    public IndicatorTemplateResponse.Builder success(List<String> success) {
      this.success = success;
      return this;
    }
    @Override
    public IndicatorTemplateResponse.Builder warning(List<String> warning) {
      this.warning = warning;
      return this;
    }
    @Override
    public IndicatorTemplateResponse.Builder danger(List<String> danger) {
      this.danger = danger;
      return this;
    }
    @Override
    public IndicatorTemplateResponse.Builder indicator(String indicator) {
      // Null is rejected at set time with a message naming the property, earlier than the check in
      // build().
      if (indicator == null) {
        throw new NullPointerException("Null indicator");
      }
      this.indicator = indicator;
      return this;
    }
    @Override
    public IndicatorTemplateResponse.Builder defaultIndicator(String defaultIndicator) {
      if (defaultIndicator == null) {
        throw new NullPointerException("Null defaultIndicator");
      }
      this.defaultIndicator = defaultIndicator;
      return this;
    }
    @Override
    public IndicatorTemplateResponse build() {
      // Reports every missing required property at once; with neither set the message is "Missing
      // required properties: indicator defaultIndicator".
      if (this.indicator == null
          || this.defaultIndicator == null) {
        StringBuilder missing = new StringBuilder();
        if (this.indicator == null) {
          missing.append(" indicator");
        }
        if (this.defaultIndicator == null) {
          missing.append(" defaultIndicator");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Optional lists left unset reach the instance as null rather than as empty lists.
      return new AutoValue_IndicatorTemplateResponse(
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
