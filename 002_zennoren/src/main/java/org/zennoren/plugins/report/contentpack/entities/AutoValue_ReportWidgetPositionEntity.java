/*
 * Concrete value class that hands the widget id, column and row references to its parent's
 * constructor and adds get-prefixed accessors that simply delegate to the plain ones.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

final class AutoValue_ReportWidgetPositionEntity extends $AutoValue_ReportWidgetPositionEntity {

    AutoValue_ReportWidgetPositionEntity(
            ValueReference dashboardWidgetId, ValueReference col, ValueReference row) {
        super(dashboardWidgetId, col, row);
    }

    @JsonIgnore
    public final ValueReference getDashboardWidgetId() {
        return dashboardWidgetId();
    }

    @JsonIgnore
    public final ValueReference getCol() {
        return col();
    }

    @JsonIgnore
    public final ValueReference getRow() {
        return row();
    }

}
