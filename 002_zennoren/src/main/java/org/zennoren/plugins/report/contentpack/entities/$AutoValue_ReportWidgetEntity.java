/*
 * Identifies one report widget in a content pack by the dashboard widget it shows and the
 * dashboard holding it. Both are required ValueReferences, and equality and hashing use exactly
 * these two.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

abstract class $AutoValue_ReportWidgetEntity extends ReportWidgetEntity {

    private final ValueReference dashboardWidgetId;
    private final ValueReference dashboardId;

    $AutoValue_ReportWidgetEntity(
            ValueReference dashboardWidgetId,
            ValueReference dashboardId) {
        // Throws at construction, so a widget entity never holds a null id.
        if (dashboardWidgetId == null) {
            throw new NullPointerException("Null dashboardWidgetId");
        }
        this.dashboardWidgetId = dashboardWidgetId;
        if (dashboardId == null) {
            throw new NullPointerException("Null dashboardId");
        }
        this.dashboardId = dashboardId;
    }

    @JsonProperty("dashboard_widget_id")
    @Override
    public ValueReference dashboardWidgetId() {
        return dashboardWidgetId;
    }

    @JsonProperty("dashboard_id")
    @Override
    public ValueReference dashboardId() {
        return dashboardId;
    }

    @Override
    public String toString() {
        return "ReportWidgetEntity{"
                + "dashboardWidgetId=" + dashboardWidgetId + ", "
                + "dashboardId=" + dashboardId
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ReportWidgetEntity and compares both ids through its accessors.
        if (o instanceof ReportWidgetEntity) {
            ReportWidgetEntity that = (ReportWidgetEntity) o;
            return this.dashboardWidgetId.equals(that.dashboardWidgetId())
                    && this.dashboardId.equals(that.dashboardId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Worked case with both ids hashing to 0: h goes from 1 to 1000003, then 1000003 times
        // 1000003 wraps in int arithmetic to -721379959, which is returned.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= dashboardWidgetId.hashCode();
        h$ *= 1000003;
        h$ ^= dashboardId.hashCode();
        return h$;
    }

}
