/*
 * Immutable report definition carried in requests. It holds a title, an optional subtitle, logo
 * data URL and description, referenced widgets and their positions, an optional delivery and
 * timezone, an optional layout, parameter bindings in a map, and two flags that hide widget
 * descriptions or queries. Unlike the other request values it has no builder: the package-private
 * constructor is the only way in and checks the required properties itself. Accessors carry the
 * JSON names, and equals, hashCode and toString cover all twelve properties.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.report.api.ReportLayout;
import org.zennoren.plugins.report.api.ReportWidgetPosition;
import org.zennoren.plugins.views.search.Parameter;
import org.joda.time.DateTimeZone;

final class AutoValue_ReportRequest extends ReportRequest {

  private final String title;

  private final @Nullable String subtitle;

  private final @Nullable String logoDataUrl;

  private final @Nullable String description;

  private final List<ReportWidgetReference> widgets;

  private final @Nullable List<ReportWidgetPosition> positions;

  private final Optional<ReportDelivery> delivery;

  private final Optional<DateTimeZone> timezone;

  private final @Nullable ReportLayout layout;

  /**
   * Required and never null after construction. An empty map is allowed, since only null is
   * rejected.
   */
  private final Map<String, Parameter.Binding> parameterValues;

  private final boolean hideWidgetDescription;

  private final boolean hideWidgetQuery;

  /**
   * title, widgets, delivery, timezone and parameterValues are required, and the first null among
   * them throws a NullPointerException naming it. subtitle, logoDataUrl, description, positions
   * and layout may be null, and the two booleans need no check.
   */
  AutoValue_ReportRequest(
      String title,
      @Nullable String subtitle,
      @Nullable String logoDataUrl,
      @Nullable String description,
      List<ReportWidgetReference> widgets,
      @Nullable List<ReportWidgetPosition> positions,
      Optional<ReportDelivery> delivery,
      Optional<DateTimeZone> timezone,
      @Nullable ReportLayout layout,
      Map<String, Parameter.Binding> parameterValues,
      boolean hideWidgetDescription,
      boolean hideWidgetQuery) {
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    this.subtitle = subtitle;
    this.logoDataUrl = logoDataUrl;
    this.description = description;
    if (widgets == null) {
      throw new NullPointerException("Null widgets");
    }
    this.widgets = widgets;
    this.positions = positions;
    // delivery and timezone are Optionals, so an absent value must be passed as Optional.empty().
    // Passing null fails here.
    if (delivery == null) {
      throw new NullPointerException("Null delivery");
    }
    this.delivery = delivery;
    if (timezone == null) {
      throw new NullPointerException("Null timezone");
    }
    this.timezone = timezone;
    this.layout = layout;
    if (parameterValues == null) {
      throw new NullPointerException("Null parameterValues");
    }
    this.parameterValues = parameterValues;
    this.hideWidgetDescription = hideWidgetDescription;
    this.hideWidgetQuery = hideWidgetQuery;
  }

  @JsonProperty(value = "title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty(value = "subtitle")
  @Override
  public @Nullable String subtitle() {
    return subtitle;
  }

  @JsonProperty(value = "logo")
  @Override
  public @Nullable String logoDataUrl() {
    return logoDataUrl;
  }

  @JsonProperty(value = "description")
  @Override
  public @Nullable String description() {
    return description;
  }

  @JsonProperty(value = "widgets")
  @Override
  public List<ReportWidgetReference> widgets() {
    return widgets;
  }

  /**
   * May be null. equals treats null as different from an empty list.
   */
  @JsonProperty(value = "positions")
  @Override
  public @Nullable List<ReportWidgetPosition> positions() {
    return positions;
  }

  @JsonProperty(value = "delivery")
  @Override
  public Optional<ReportDelivery> delivery() {
    return delivery;
  }

  @JsonProperty(value = "timezone")
  @Override
  public Optional<DateTimeZone> timezone() {
    return timezone;
  }

  @JsonProperty(value = "layout")
  @Override
  public @Nullable ReportLayout layout() {
    return layout;
  }

  @JsonProperty(value = "parameter_values")
  @Override
  public Map<String, Parameter.Binding> parameterValues() {
    return parameterValues;
  }

  /**
   * Both hide flags declare "false" as their JSON default. As primitives they always hold true or
   * false here.
   */
  @JsonProperty(value = "hide_widget_description", defaultValue = "false")
  @Override
  public boolean hideWidgetDescription() {
    return hideWidgetDescription;
  }

  @JsonProperty(value = "hide_widget_query", defaultValue = "false")
  @Override
  public boolean hideWidgetQuery() {
    return hideWidgetQuery;
  }

  @Override
  public String toString() {
    // Prints every property, including the full logo data URL string, and shows nullable ones as
    // "null".
    return "ReportRequest{"
        + "title=" + title + ", "
        + "subtitle=" + subtitle + ", "
        + "logoDataUrl=" + logoDataUrl + ", "
        + "description=" + description + ", "
        + "widgets=" + widgets + ", "
        + "positions=" + positions + ", "
        + "delivery=" + delivery + ", "
        + "timezone=" + timezone + ", "
        + "layout=" + layout + ", "
        + "parameterValues=" + parameterValues + ", "
        + "hideWidgetDescription=" + hideWidgetDescription + ", "
        + "hideWidgetQuery=" + hideWidgetQuery
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReportRequest) {
      ReportRequest that = (ReportRequest) o;
      // title, widgets, delivery, timezone and parameterValues compare directly because the
      // constructor guarantees they are non-null, while the other five object properties use the
      // null-safe form. Map equality ignores entry order, but widget lists compare in order.
      return this.title.equals(that.title())
          && (this.subtitle == null ? that.subtitle() == null : this.subtitle.equals(that.subtitle()))
          && (this.logoDataUrl == null ? that.logoDataUrl() == null : this.logoDataUrl.equals(that.logoDataUrl()))
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && this.widgets.equals(that.widgets())
          && (this.positions == null ? that.positions() == null : this.positions.equals(that.positions()))
          && this.delivery.equals(that.delivery())
          && this.timezone.equals(that.timezone())
          && (this.layout == null ? that.layout() == null : this.layout.equals(that.layout()))
          && this.parameterValues.equals(that.parameterValues())
          && this.hideWidgetDescription == that.hideWidgetDescription()
          && this.hideWidgetQuery == that.hideWidgetQuery();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds all twelve properties in declaration order. Each step multiplies by 1000003 and XORs
    // in the next hash; null properties contribute 0 and each flag contributes 1231 or 1237.
    int h = 1;
    h *= 1000003;
    h ^= this.title.hashCode();
    h *= 1000003;
    h ^= (subtitle == null) ? 0 : this.subtitle.hashCode();
    h *= 1000003;
    h ^= (logoDataUrl == null) ? 0 : this.logoDataUrl.hashCode();
    h *= 1000003;
    h ^= (description == null) ? 0 : this.description.hashCode();
    h *= 1000003;
    h ^= this.widgets.hashCode();
    h *= 1000003;
    h ^= (positions == null) ? 0 : this.positions.hashCode();
    h *= 1000003;
    h ^= this.delivery.hashCode();
    h *= 1000003;
    h ^= this.timezone.hashCode();
    h *= 1000003;
    h ^= (layout == null) ? 0 : this.layout.hashCode();
    h *= 1000003;
    h ^= this.parameterValues.hashCode();
    h *= 1000003;
    h ^= this.hideWidgetDescription ? 1231 : 1237;
    h *= 1000003;
    h ^= this.hideWidgetQuery ? 1231 : 1237;
    return h;
  }

}
