/*
 * Entity class whose get-prefixed getters return the same two references as the accessors of its
 * superclass.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

final class AutoValue_ReportWidgetEntity extends $AutoValue_ReportWidgetEntity {

    AutoValue_ReportWidgetEntity(
            ValueReference dashboardWidgetId, ValueReference dashboardId) {
        super(dashboardWidgetId, dashboardId);
    }

    @JsonIgnore
    public final ValueReference getDashboardWidgetId() {
        return dashboardWidgetId();
    }

    @JsonIgnore
    public final ValueReference getDashboardId() {
        return dashboardId();
    }

}
