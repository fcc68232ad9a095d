package org.zennoren.plugins.report.rest.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A widget of a report with the dashboard it comes from and their titles, as the render page and
 * the widget lists show it.
 */
public record ReportDashboardWidget(@JsonProperty("dashboard_id") String dashboardId,
                                    @JsonProperty("dashboard_title") String dashboardTitle,
                                    @JsonProperty("widget_id") String widgetId,
                                    @JsonProperty("widget_title") String widgetTitle,
                                    @JsonProperty("widget_type") String widgetType) {
}
