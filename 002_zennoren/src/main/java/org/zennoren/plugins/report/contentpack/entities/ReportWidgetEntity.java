/*
 * Immutable reference from a report to one widget on one dashboard, held in the report's widgets
 * list.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

@JsonAutoDetect
public abstract class ReportWidgetEntity {

    @JsonProperty("dashboard_widget_id")
    public abstract ValueReference dashboardWidgetId();
    @JsonProperty("dashboard_id")
    public abstract ValueReference dashboardId();

    /**
     * Both ids are stored as given; nothing checks that the dashboard or widget exists.
     */
    @JsonCreator
    public static ReportWidgetEntity create(@JsonProperty("dashboard_widget_id") ValueReference dashboardWidgetId,
                                                              @JsonProperty("dashboard_id") ValueReference dashboardId) {
        return new AutoValue_ReportWidgetEntity(dashboardWidgetId, dashboardId);
    }
}
