/*
 * Immutable pair of a dashboard ID and a widget ID that points at one widget. Both must be
 * non-null, and equality and hashing use both, so the same widget ID under another dashboard is a
 * different reference.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_ReportWidgetReference extends ReportWidgetReference {

  private final String dashboardId;

  private final String widgetId;

  AutoValue_ReportWidgetReference(
      String dashboardId,
      String widgetId) {
    // Both IDs are checked here so that equals and hashCode can dereference them without guards. A
    // null fails with a NullPointerException naming the field.
    if (dashboardId == null) {
      throw new NullPointerException("Null dashboardId");
    }
    this.dashboardId = dashboardId;
    if (widgetId == null) {
      throw new NullPointerException("Null widgetId");
    }
    this.widgetId = widgetId;
  }

  @JsonProperty
  @Override
  public String dashboardId() {
    return dashboardId;
  }

  @JsonProperty
  @Override
  public String widgetId() {
    return widgetId;
  }

  @Override
  public String toString() {
    return "ReportWidgetReference{"
        + "dashboardId=" + dashboardId + ", "
        + "widgetId=" + widgetId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReportWidgetReference) {
      ReportWidgetReference that = (ReportWidgetReference) o;
      return this.dashboardId.equals(that.dashboardId())
          && this.widgetId.equals(that.widgetId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.dashboardId.hashCode();
    h *= 1000003;
    h ^= this.widgetId.hashCode();
    return h;
  }

}
