/*
 * Grid placement of one report widget in a content pack: the dashboard widget id it belongs to
 * plus its column and row. All three components are required ValueReferences, serialised as
 * "dashboard_widget_id", "col" and "row", and all three take part in equals and hashCode.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

abstract class $AutoValue_ReportWidgetPositionEntity extends ReportWidgetPositionEntity {

    /**
     * Uses the same field name and JSON key as the id in ReportWidgetEntity.
     */
    private final ValueReference dashboardWidgetId;
    /**
     * col and row are ValueReferences, so no numeric range is checked here.
     */
    private final ValueReference col;
    private final ValueReference row;

    $AutoValue_ReportWidgetPositionEntity(
            ValueReference dashboardWidgetId,
            ValueReference col,
            ValueReference row) {
        // Checked in declaration order, so the first null argument determines the exception
        // message.
        if (dashboardWidgetId == null) {
            throw new NullPointerException("Null dashboardWidgetId");
        }
        this.dashboardWidgetId = dashboardWidgetId;
        if (col == null) {
            throw new NullPointerException("Null col");
        }
        this.col = col;
        if (row == null) {
            throw new NullPointerException("Null row");
        }
        this.row = row;
    }

    @JsonProperty("dashboard_widget_id")
    @Override
    public ValueReference dashboardWidgetId() {
        return dashboardWidgetId;
    }

    @JsonProperty("col")
    @Override
    public ValueReference col() {
        return col;
    }

    @JsonProperty("row")
    @Override
    public ValueReference row() {
        return row;
    }

    @Override
    public String toString() {
        return "ReportWidgetPositionEntity{"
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
        // Two positions are equal only if id, column and row all match, so the same widget at
        // another cell is a different value.
        if (o instanceof ReportWidgetPositionEntity) {
            ReportWidgetPositionEntity that = (ReportWidgetPositionEntity) o;
            return this.dashboardWidgetId.equals(that.dashboardWidgetId())
                    && this.col.equals(that.col())
                    && this.row.equals(that.row());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes id, col and row in that order, so exchanging the col and row values normally
        // changes the hash.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= dashboardWidgetId.hashCode();
        h$ *= 1000003;
        h$ ^= col.hashCode();
        h$ *= 1000003;
        h$ ^= row.hashCode();
        return h$;
    }

}
