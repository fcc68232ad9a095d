/*
 * Value type for a widget's grid cell in a report, keyed by the widget id and created from JSON
 * through create().
 */
package org.zennoren.plugins.report.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

/**
 * Where a widget sits in the report's grid.
 */
@AutoValue
public abstract class ReportWidgetPosition {
    @JsonProperty("dashboard_widget_id")
    public abstract String dashboardWidgetId();

    @JsonProperty("col")
    public abstract int col();

    @JsonProperty("row")
    public abstract int row();

    /**
     * col and row are primitives, so if they are absent from the JSON, Jackson passes 0 by
     * default.
     */
    @JsonCreator
    public static ReportWidgetPosition create(@JsonProperty("dashboard_widget_id") String dashboardWidgetId,
                                              @JsonProperty("col") int col,
                                              @JsonProperty("row") int row) {
        return new AutoValue_ReportWidgetPosition(dashboardWidgetId, col, row);
    }
}
