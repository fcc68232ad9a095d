/*
 * Pairs a dashboard id with a widget id, read from the camel-case JSON keys dashboardId and
 * widgetId, unlike the snake_case keys used elsewhere. Both ids must be non-null, or construction
 * fails.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

/**
 * A widget of a dashboard named in a report request.
 */
@AutoValue
public abstract class ReportWidgetReference {
    @JsonProperty
    public abstract String dashboardId();

    @JsonProperty
    public abstract String widgetId();

    @JsonCreator
    public static ReportWidgetReference create(@JsonProperty("dashboardId") String dashboardId,
                                               @JsonProperty("widgetId") String widgetId) {
        return new AutoValue_ReportWidgetReference(dashboardId, widgetId);
    }
}
