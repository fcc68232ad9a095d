/*
 * Immutable content-pack form of a report: its title, subtitle, logo, description, the dashboard
 * widgets it shows and their grid positions, delivery settings, timezone and two flags for hiding
 * widget details. Jackson builds it through create, which also accepts an older scheduling key for
 * the delivery settings and fills defaults for the hide flags. Nested values are the
 * ReportWidgetEntity, ReportWidgetPositionEntity and ReportDeliveryEntity types, each with its own
 * factory.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Optional;
import javax.annotation.Nullable;

import org.graylog2.contentpacks.model.entities.references.ValueReference;
import org.joda.time.DateTimeZone;

@JsonAutoDetect
public abstract class ReportEntity {
    @JsonProperty("title")
    public abstract ValueReference title();

    @JsonProperty("subtitle")
    public abstract ValueReference subtitle();

    @JsonProperty("logo")
    public abstract String logo();

    @JsonProperty("description")
    public abstract ValueReference description();

    @JsonProperty("widgets")
    public abstract List<ReportWidgetEntity> widgets();

    @JsonProperty("positions")
    public abstract List<ReportWidgetPositionEntity> positions();

    /**
     * Null when the input had neither delivery nor the older scheduling key.
     */
    @JsonProperty("delivery")
    @Nullable
    public abstract ReportDeliveryEntity delivery();

    /**
     * The Optional is stored as passed to create; an absent zone is not turned into a default
     * here.
     */
    @JsonProperty("timezone")
    public abstract Optional<DateTimeZone> timezone();

    @JsonProperty("hide_widget_description")
    public abstract ValueReference hideWidgetDescription();

    @JsonProperty("hide_widget_query")
    public abstract ValueReference hideWidgetQuery();

    /**
     * scheduling is only read on input and never written back; its value ends up under delivery.
     */
    @JsonCreator
    public static ReportEntity create(@JsonProperty("title") ValueReference title,
                                      @JsonProperty("subtitle") ValueReference subtitle,
                                      @JsonProperty("logo") String logo,
                                      @JsonProperty("description") ValueReference description,
                                      @JsonProperty("widgets") List<ReportWidgetEntity> widgets,
                                      @JsonProperty("positions") List<ReportWidgetPositionEntity> positions,
                                      @JsonProperty("delivery") ReportDeliveryEntity delivery,
                                      @Deprecated @JsonProperty("scheduling") ReportDeliveryEntity scheduling,
                                      @JsonProperty("timezone") Optional<DateTimeZone> timezone,
                                      @JsonProperty("hide_widget_description") ValueReference hideWidgetDescription,
                                      @JsonProperty("hide_widget_query") ValueReference hideWidgetQuery) {
        // delivery wins when both keys are present; scheduling is used only when delivery is null.
        // Missing hide flags become literal false, so hideWidgetDescription and hideWidgetQuery
        // are never null: input with neither key yields ValueReference.of(false) for both.
        return new AutoValue_ReportEntity(title, subtitle, logo, description, widgets, positions,
                Optional.ofNullable(delivery).orElse(scheduling),
                timezone,
                Optional.ofNullable(hideWidgetDescription).orElse(ValueReference.of(false)),
                Optional.ofNullable(hideWidgetQuery).orElse(ValueReference.of(false)));
    }
}
