/*
 * Immutable placement of one dashboard widget in a report grid, given as the widget's id plus an
 * integer column and row. There is no builder: the package-private constructor checks only that
 * the id is non-null, and col and row accept any int, including negatives.
 */
package org.zennoren.plugins.report.api;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_ReportWidgetPosition extends ReportWidgetPosition {

  private final String dashboardWidgetId;

  private final int col;

  private final int row;

  AutoValue_ReportWidgetPosition(
      String dashboardWidgetId,
      int col,
      int row) {
    if (dashboardWidgetId == null) {
      throw new NullPointerException("Null dashboardWidgetId");
    }
    this.dashboardWidgetId = dashboardWidgetId;
    this.col = col;
    this.row = row;
  }

  @JsonProperty("dashboard_widget_id")
  @Override
  public String dashboardWidgetId() {
    return dashboardWidgetId;
  }

  @JsonProperty("col")
  @Override
  public int col() {
    return col;
  }

  @JsonProperty("row")
  @Override
  public int row() {
    return row;
  }

  @Override
  public String toString() {
    return "ReportWidgetPosition{"
        + "dashboardWidgetId=" + dashboardWidgetId + ", "
        + "col=" + col + ", "
        + "row=" + row
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReportWidgetPosition) {
      ReportWidgetPosition that = (ReportWidgetPosition) o;
      return this.dashboardWidgetId.equals(that.dashboardWidgetId())
          && this.col == that.col()
          && this.row == that.row();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= dashboardWidgetId.hashCode();
    h$ *= 1000003;
    // Ints are XORed in directly as their own hash; for example, col 2 and row 3 fold in 2 and
    // then 3, each after a multiply.
    h$ ^= col;
    h$ *= 1000003;
    h$ ^= row;
    return h$;
  }

}
