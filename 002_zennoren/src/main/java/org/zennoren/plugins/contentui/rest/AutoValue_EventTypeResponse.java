/*
 * Immutable response value for an event type, serialized as summary, indicatorTemplate and
 * defaultIndicator. All three may be null. It has no builder and no null checks, so any
 * combination of values, including all null, can be built through the package-private constructor.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

final class AutoValue_EventTypeResponse extends EventTypeResponse {

  @Nullable
  private final String summary;

  @Nullable
  private final IndicatorTemplateResponse indicatorTemplate;

  @Nullable
  private final String defaultIndicator;

  /**
   * Package-private and unchecked; callers in this package build instances directly, and any of
   * the values may be null.
   */
  AutoValue_EventTypeResponse(
      @Nullable String summary,
      @Nullable IndicatorTemplateResponse indicatorTemplate,
      @Nullable String defaultIndicator) {
    this.summary = summary;
    this.indicatorTemplate = indicatorTemplate;
    this.defaultIndicator = defaultIndicator;
  }

  @JsonProperty("summary")
  @Nullable
  @Override
  public String summary() {
    return summary;
  }

  /**
   * The JSON names in this response are camelCase, unlike the snake_case names on the request
   * types in this package.
   */
  @JsonProperty("indicatorTemplate")
  @Nullable
  @Override
  public IndicatorTemplateResponse indicatorTemplate() {
    return indicatorTemplate;
  }

  @JsonProperty("defaultIndicator")
  @Nullable
  @Override
  public String defaultIndicator() {
    return defaultIndicator;
  }

  @Override
  public String toString() {
    return "EventTypeResponse{"
        + "summary=" + summary + ", "
        + "indicatorTemplate=" + indicatorTemplate + ", "
        + "defaultIndicator=" + defaultIndicator
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares with any EventTypeResponse through its accessors. Every field may be null, so each
    // comparison treats two nulls as equal. The nested template relies on its own equals.
    if (o instanceof EventTypeResponse) {
      EventTypeResponse that = (EventTypeResponse) o;
      return (this.summary == null ? that.summary() == null : this.summary.equals(that.summary()))
          && (this.indicatorTemplate == null ? that.indicatorTemplate() == null : this.indicatorTemplate.equals(that.indicatorTemplate()))
          && (this.defaultIndicator == null ? that.defaultIndicator() == null : this.defaultIndicator.equals(that.defaultIndicator()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-by-1000003-then-XOR scheme as equals, in the same field order. A null field
    // adds 0, so an all-null response hashes to 1000003 cubed, wrapped to int.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (summary == null) ? 0 : summary.hashCode();
    h$ *= 1000003;
    h$ ^= (indicatorTemplate == null) ? 0 : indicatorTemplate.hashCode();
    h$ *= 1000003;
    h$ ^= (defaultIndicator == null) ? 0 : defaultIndicator.hashCode();
    return h$;
  }

}
