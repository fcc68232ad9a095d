/*
 * Maps a client's JSON report body onto an immutable value through the create factory, which
 * Jackson calls with each property matched by name. A missing widgets list and missing
 * parameter_values become empty collections, and a missing delivery or timezone becomes an empty
 * Optional, so readers need no null checks for those four. Subtitle, logo, description, positions
 * and layout stay nullable. The two hide flags are primitive booleans, so a body that leaves them
 * out reads as false.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.joda.time.DateTimeZone;
import org.zennoren.plugins.report.api.ReportLayout;
import org.zennoren.plugins.report.api.ReportWidgetPosition;
import org.zennoren.plugins.views.search.Parameter;

/**
 * A report as a client sends it to create or update one.
 */
@AutoValue
public abstract class ReportRequest {
    /**
     * Not marked nullable, so a body without a title makes construction fail with a
     * NullPointerException from the value class's null check.
     */
    @JsonProperty(value = "title")
    public abstract String title();

    @JsonProperty(value = "subtitle")
    @Nullable
    public abstract String subtitle();

    @JsonProperty(value = "logo")
    @Nullable
    public abstract String logoDataUrl();

    @JsonProperty(value = "description")
    @Nullable
    public abstract String description();

    @JsonProperty(value = "widgets")
    public abstract List<ReportWidgetReference> widgets();

    @JsonProperty(value = "positions")
    @Nullable
    public abstract List<ReportWidgetPosition> positions();

    @JsonProperty(value = "delivery")
    public abstract Optional<ReportDelivery> delivery();

    @JsonProperty(value = "timezone")
    public abstract Optional<DateTimeZone> timezone();

    @JsonProperty(value = "layout")
    @Nullable
    public abstract ReportLayout layout();

    @JsonProperty(value = "parameter_values")
    public abstract Map<String, Parameter.Binding> parameterValues();

    /**
     * The defaultValue attribute is only metadata for Jackson. The false an absent flag gets comes
     * from the primitive boolean creator parameter, which receives no value.
     */
    @JsonProperty(value = "hide_widget_description", defaultValue = "false")
    public abstract boolean hideWidgetDescription();

    @JsonProperty(value = "hide_widget_query", defaultValue = "false")
    public abstract boolean hideWidgetQuery();

    /**
     * The only way in for JSON. Every argument except the two booleans may arrive null, and the
     * body of the method decides which nulls survive.
     */
    @JsonCreator
    public static ReportRequest create(@JsonProperty("title") String title,
                                       @JsonProperty("subtitle") @Nullable String subtitle,
                                       @JsonProperty("logo") @Nullable String logoDataUrl,
                                       @JsonProperty("description") @Nullable String description,
                                       @JsonProperty("widgets") @Nullable List<ReportWidgetReference> widgets,
                                       @JsonProperty("positions") @Nullable List<ReportWidgetPosition> positions,
                                       @JsonProperty("delivery") @Nullable ReportDelivery delivery,
                                       @JsonProperty("timezone") @Nullable DateTimeZone timezone,
                                       @JsonProperty("layout") @Nullable ReportLayout layout,
                                       @JsonProperty("parameter_values") @Nullable Map<String, Parameter.Binding> parameterValues,
                                       @JsonProperty("hide_widget_description") boolean hideWidgetDescription,
                                       @JsonProperty("hide_widget_query") boolean hideWidgetQuery) {
        // Arguments must follow the accessor declaration order. For example, a body with just a
        // title and widgets gives parameterValues() as an empty map, delivery() and timezone() as
        // empty Optionals, and positions() and layout() as null.
        return new AutoValue_ReportRequest(title, subtitle, logoDataUrl, description,
                widgets == null ? Collections.emptyList() : widgets, positions, Optional.ofNullable(delivery),
                Optional.ofNullable(timezone), layout, parameterValues == null ? Collections.emptyMap() : parameterValues,
                hideWidgetDescription, hideWidgetQuery);
    }
}
