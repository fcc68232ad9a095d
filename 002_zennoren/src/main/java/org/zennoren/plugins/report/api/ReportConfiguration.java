/*
 * Immutable report definition that Jackson reads and writes under snake_case keys and that
 * MongoJack stores with the id as the document's ObjectId. Instances come from builder(), which
 * fills defaults for most fields, or from the JSON creator create(), which starts from those
 * defaults and then sets every field from the parsed values. toBuilder() copies an existing
 * instance so single fields can be changed. The id() is the key the scheduling code uses to find
 * the report's job definition, and timezone() and delivery() drive the triggers it installs.
 */
package org.zennoren.plugins.report.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.report.rest.requests.ReportDelivery;
import org.zennoren.plugins.views.search.Parameter;
import org.joda.time.DateTimeZone;
import org.mongojack.Id;
import org.mongojack.ObjectId;

@JsonAutoDetect
@AutoValue
public abstract class ReportConfiguration {
    /**
     * The key constants feed both the accessor annotations and the creator parameters, so the
     * serialized and parsed names cannot drift apart.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_SUBTITLE = "subtitle";
    public static final String FIELD_LOGO = "logo";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_WIDGETS = "widgets";
    public static final String FIELD_POSITIONS = "positions";

    @Deprecated
    public static final String FIELD_SCHEDULING = "scheduling";
    public static final String FIELD_DELIVERY = "delivery";
    public static final String FIELD_TIMEZONE = "timezone";
    public static final String FIELD_LAYOUT = "layout";
    public static final String FIELD_HIDE_WIDGET_DESCRIPTION = "hide_widget_description";
    public static final String FIELD_HIDE_WIDGET_QUERY = "hide_widget_query";

    /**
     * MongoJack maps this property to the document _id and stores it as an ObjectId, while Java
     * code sees it as its hex string.
     */
    @JsonProperty(FIELD_ID)
    @Id
    @ObjectId
    public abstract String id();

    @JsonProperty(FIELD_TITLE)
    public abstract String title();

    @JsonProperty(FIELD_SUBTITLE)
    @Nullable
    public abstract String subtitle();

    @JsonProperty(FIELD_LOGO)
    @Nullable
    public abstract String logo();

    @JsonProperty(FIELD_DESCRIPTION)
    @Nullable
    public abstract String description();

    /**
     * Non-null: AutoValue rejects a null list in the setter, and the builder default is an empty
     * list.
     */
    @JsonProperty(FIELD_WIDGETS)
    public abstract List<ReportWidget> widgets();

    @JsonProperty(FIELD_POSITIONS)
    public abstract List<ReportWidgetPosition> positions();

    /**
     * Read by the scheduler sync: it installs triggers only if delivery is active and its
     * delivery-configuration list is non-empty.
     */
    @JsonProperty(FIELD_DELIVERY)
    public abstract ReportDelivery delivery();

    /**
     * When present, its ID becomes the time zone of each newly installed cron trigger. When empty,
     * the trigger schedule gets no time zone.
     */
    @JsonProperty(FIELD_TIMEZONE)
    public abstract Optional<DateTimeZone> timezone();

    @JsonProperty(FIELD_LAYOUT)
    @Nullable
    public abstract ReportLayout layout();

    /**
     * A primitive boolean, so the value is never null. A missing JSON key arrives in create() as
     * false.
     */
    @JsonProperty(value = FIELD_HIDE_WIDGET_DESCRIPTION, defaultValue = "false")
    public abstract boolean hideWidgetDescription();

    @JsonProperty(value = FIELD_HIDE_WIDGET_QUERY, defaultValue = "false")
    public abstract boolean hideWidgetQuery();

    /**
     * Keys are strings and values are parameter bindings. create() turns a null map into an empty
     * one.
     */
    @JsonProperty("parameter_values")
    public abstract Map<String, Parameter.Binding> parameterValues();

    /**
     * Each call makes a fresh ObjectId, so two builders never share an id unless id() is set
     * explicitly. Title has no default, so build() throws IllegalStateException unless title() is
     * called. AutoValue leaves timezone as Optional.empty() and logo and layout as null when they
     * are not set.
     */
    public static Builder builder() {
        return new AutoValue_ReportConfiguration.Builder()
                .id(new org.bson.types.ObjectId().toHexString())
                .subtitle("")
                .description("")
                .delivery(ReportDelivery.builder().build())
                .widgets(Collections.emptyList())
                .positions(Collections.emptyList())
                .parameterValues(Collections.emptyMap())
                .hideWidgetQuery(false)
                .hideWidgetDescription(false);
    }

    /**
     * Copies every property including id, so a value rebuilt from it keeps the same key.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder id(String id);

        public abstract Builder title(String title);

        public abstract Builder subtitle(String subtitle);

        public abstract Builder logo(String logo);

        public abstract Builder description(String description);

        public abstract Builder widgets(List<ReportWidget> widgets);

        public abstract Builder positions(List<ReportWidgetPosition> positions);

        public abstract Builder delivery(ReportDelivery reportDelivery);

        public abstract Builder layout(@Nullable ReportLayout layout);

        /**
         * Takes the Optional itself. Passing null fails the AutoValue null check, while
         * Optional.empty() means no time zone.
         */
        public abstract Builder timezone(Optional<DateTimeZone> timezone);

        public abstract Builder parameterValues(Map<String, Parameter.Binding> parameterValues);

        public abstract Builder hideWidgetDescription(boolean hide);

        public abstract Builder hideWidgetQuery(boolean hide);

        public abstract ReportConfiguration build();

    }

    /**
     * Every setter is called, so builder defaults survive only where handled explicitly. A null
     * subtitle, description or logo stays null because those properties are nullable. A null id,
     * title, widgets, positions or timezone throws NullPointerException from the AutoValue setter.
     * Delivery and parameter values fall back to the same defaults builder() uses. For example,
     * JSON with no "delivery" key yields ReportDelivery.builder().build().
     */
    @JsonCreator
    public static ReportConfiguration create(
            @JsonProperty(FIELD_ID) @Id @ObjectId String id,
            @JsonProperty(FIELD_TITLE) String title,
            @JsonProperty(FIELD_SUBTITLE) String subtitle,
            @JsonProperty(FIELD_LOGO) String logo,
            @JsonProperty(FIELD_DESCRIPTION) String description,
            @JsonProperty(FIELD_WIDGETS) List<ReportWidget> widgets,
            @JsonProperty(FIELD_POSITIONS) List<ReportWidgetPosition> positions,
            @JsonProperty(FIELD_DELIVERY) ReportDelivery delivery,
            @JsonProperty(FIELD_TIMEZONE) Optional<DateTimeZone> timezone,
            @JsonProperty(FIELD_LAYOUT) @Nullable ReportLayout layout,
            @JsonProperty("parameter_values") @Nullable Map<String, Parameter.Binding> parameterValues,
            @JsonProperty(value = FIELD_HIDE_WIDGET_DESCRIPTION, defaultValue = "false") boolean hideWidgetDescription,
            @JsonProperty(value = FIELD_HIDE_WIDGET_QUERY, defaultValue = "false") boolean hideWidgetQuery
    ) {

        return ReportConfiguration.builder()
                .id(id)
                .title(title)
                .subtitle(subtitle)
                .logo(logo)
                .description(description)
                .widgets(widgets)
                .positions(positions)
                .delivery(MoreObjects.firstNonNull(delivery, ReportDelivery.builder().build()))
                .timezone(timezone)
                .layout(layout)
                .parameterValues(MoreObjects.firstNonNull(parameterValues, Collections.emptyMap()))
                .hideWidgetDescription(hideWidgetDescription)
                .hideWidgetQuery(hideWidgetQuery)
                .build();

    }
}
