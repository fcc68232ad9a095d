/*
 * Concrete immutable report entity whose fields are set once by ReportEntity.create and passed up
 * to the parent constructor. Its get-prefixed methods return the abstract accessors unchanged and
 * carry JsonIgnore, so the JSON shape comes only from the JsonProperty names on ReportEntity.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Optional;

import org.graylog2.contentpacks.model.entities.references.ValueReference;
import org.joda.time.DateTimeZone;

final class AutoValue_ReportEntity extends $AutoValue_ReportEntity {

  /**
   * Callers go through ReportEntity.create, which has already chosen delivery over scheduling and
   * defaulted both hide flags to false.
   */
  AutoValue_ReportEntity(
      ValueReference title,
      ValueReference subtitle,
      String logo,
      ValueReference description,
      List<ReportWidgetEntity> widgets,
      List<ReportWidgetPositionEntity> positions,
      ReportDeliveryEntity delivery,
      Optional<DateTimeZone> timezone,
      ValueReference hideWidgetDescription,
      ValueReference hideWidgetQuery) {
    super(title, subtitle, logo, description, widgets, positions, delivery, timezone, hideWidgetDescription, hideWidgetQuery);
  }

  @JsonIgnore
  public final ValueReference getTitle() {
    return title();
  }

  @JsonIgnore
  public final ValueReference getSubtitle() {
    return subtitle();
  }

  @JsonIgnore
  public final String getLogo() {
    return logo();
  }

  @JsonIgnore
  public final ValueReference getDescription() {
    return description();
  }

  @JsonIgnore
  public final List<ReportWidgetEntity> getWidgets() {
    return widgets();
  }

  @JsonIgnore
  public final List<ReportWidgetPositionEntity> getPositions() {
    return positions();
  }

  /**
   * Can be null when the input had neither delivery nor scheduling, since create falls back to
   * scheduling without a further default.
   */
  @JsonIgnore
  public final ReportDeliveryEntity getDelivery() {
    return delivery();
  }

  /**
   * Returns the Optional exactly as create received it; no empty default is substituted here.
   */
  @JsonIgnore
  public final Optional<DateTimeZone> getTimezone() {
    return timezone();
  }

  @JsonIgnore
  public final ValueReference getHideWidgetDescription() {
    return hideWidgetDescription();
  }

  @JsonIgnore
  public final ValueReference getHideWidgetQuery() {
    return hideWidgetQuery();
  }

}
