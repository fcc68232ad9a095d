/*
 * Value type naming one dashboard widget by its widget id and dashboard id. Jackson creates it
 * through create(), which goes through the builder.
 */
package org.zennoren.plugins.report.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.validation.constraints.NotNull;

/**
 * A widget of a dashboard that a report shows.
 */
@AutoValue
public abstract class ReportWidget {
    @JsonProperty
    @NotNull
    public abstract String dashboardWidgetId();

    @JsonProperty
    @NotNull
    public abstract String dashboardId();

    public static Builder builder() {
        return new AutoValue_ReportWidget.Builder();
    }

    /**
     * The JSON names are the camelCase method names, not snake_case. Both values are required by
     * AutoValue's build(), so a missing one fails deserialization.
     */
    @JsonCreator
    public static ReportWidget create(@JsonProperty("dashboardWidgetId") String dashboardWidgetId,
                                      @JsonProperty("dashboardId") String dashboardId) {
        return builder().dashboardWidgetId(dashboardWidgetId).dashboardId(dashboardId).build();
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder dashboardWidgetId(String dashboardWidgetId);

        public abstract Builder dashboardId(String dashboardId);

        public abstract ReportWidget build();
    }
}
