/*
 * Immutable reference from a report to one widget on one dashboard, identified by the widget's id
 * and the dashboard's id. Both ids are required: the builder's setters throw on null at once, and
 * build throws and lists whichever id was never set. The @NotNull annotations are bean-validation
 * metadata; in this code, the builder's null checks are what enforce the rule. The @JsonProperty
 * annotations here give no explicit property names, unlike the snake_case names used by the other
 * value classes.
 */
package org.zennoren.plugins.report.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;

final class AutoValue_ReportWidget extends ReportWidget {

  @NotNull
  private final String dashboardWidgetId;

  @NotNull
  private final String dashboardId;

  private AutoValue_ReportWidget(
      @NotNull String dashboardWidgetId,
      @NotNull String dashboardId) {
    this.dashboardWidgetId = dashboardWidgetId;
    this.dashboardId = dashboardId;
  }

  @JsonProperty
  @NotNull
  @Override
  public String dashboardWidgetId() {
    return dashboardWidgetId;
  }

  @JsonProperty
  @NotNull
  @Override
  public String dashboardId() {
    return dashboardId;
  }

  @Override
  public String toString() {
    return "ReportWidget{"
        + "dashboardWidgetId=" + dashboardWidgetId + ", "
        + "dashboardId=" + dashboardId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReportWidget) {
      ReportWidget that = (ReportWidget) o;
      // Both ids must match, so the same widget id on two different dashboards gives two different
      // values.
      return this.dashboardWidgetId.equals(that.dashboardWidgetId())
          && this.dashboardId.equals(that.dashboardId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= dashboardWidgetId.hashCode();
    h$ *= 1000003;
    h$ ^= dashboardId.hashCode();
    return h$;
  }

  @Override
  public ReportWidget.Builder toBuilder() {
    return new AutoValue_ReportWidget.Builder(this);
  }

  static final class Builder extends ReportWidget.Builder {
    @NotNull
    private String dashboardWidgetId;
    @NotNull
    private String dashboardId;

    Builder() {
    }

    /**
     * Seeds the builder from an existing widget for toBuilder, so one id can be changed while the
     * other is kept.
     */
    private Builder(ReportWidget source) {
      this.dashboardWidgetId = source.dashboardWidgetId();
      this.dashboardId = source.dashboardId();
    }

    @Override
    public ReportWidget.Builder dashboardWidgetId(String dashboardWidgetId) {
      if (dashboardWidgetId == null) {
        throw new NullPointerException("Null dashboardWidgetId");
      }
      this.dashboardWidgetId = dashboardWidgetId;
      return this;
    }

    @Override
    public ReportWidget.Builder dashboardId(String dashboardId) {
      if (dashboardId == null) {
        throw new NullPointerException("Null dashboardId");
      }
      this.dashboardId = dashboardId;
      return this;
    }

    @Override
    public ReportWidget build() {
      // If only dashboardId was set, this throws "Missing required properties: dashboardWidgetId".
      if (this.dashboardWidgetId == null || this.dashboardId == null) {
        StringBuilder missing = new StringBuilder();
        if (this.dashboardWidgetId == null) {
          missing.append(" dashboardWidgetId");
        }
        if (this.dashboardId == null) {
          missing.append(" dashboardId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ReportWidget(
          this.dashboardWidgetId,
          this.dashboardId);
    }
  }

}
