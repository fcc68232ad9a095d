/*
 * Immutable grid placement of one report widget, held in the report's positions list.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

@JsonAutoDetect
public abstract class ReportWidgetPositionEntity {

    /**
     * Shares the dashboard_widget_id key with ReportWidgetEntity; nothing here checks that a
     * matching widget is in the report.
     */
    @JsonProperty("dashboard_widget_id")
    public abstract ValueReference dashboardWidgetId();
    @JsonProperty("col")
    public abstract ValueReference col();
    @JsonProperty("row")
    public abstract ValueReference row();

    /**
     * col and row are stored as given, with no range check or default.
     */
    @JsonCreator
    public static ReportWidgetPositionEntity create(@JsonProperty("dashboard_widget_id") ValueReference dashboardWidgetId,
                                                    @JsonProperty("col") ValueReference col,
                                                    @JsonProperty("row") ValueReference row) {
        return new AutoValue_ReportWidgetPositionEntity(dashboardWidgetId, col, row);
    }
}
