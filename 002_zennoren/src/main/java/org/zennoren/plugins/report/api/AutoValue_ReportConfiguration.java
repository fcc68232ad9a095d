/*
 * Holds one report's settings as an immutable value: title and texts, the widgets and their
 * positions, delivery, timezone, page layout, display flags and parameter bindings. Jackson reads
 * the names given in the @JsonProperty accessors, and mongojack treats id as the document key. New
 * values come from Builder, which rejects nulls for required fields as soon as they are set. At
 * build time it checks that every required field was supplied, including the two primitive flags.
 * toBuilder seeds a builder from an existing value so that edited copies can be made.
 */
package org.zennoren.plugins.report.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.plugins.report.rest.requests.ReportDelivery;
import org.zennoren.plugins.views.search.Parameter;
import org.joda.time.DateTimeZone;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_ReportConfiguration extends ReportConfiguration {

  private final String id;

  private final String title;

  @Nullable
  private final String subtitle;

  @Nullable
  private final String logo;

  @Nullable
  private final String description;

  private final List<ReportWidget> widgets;

  private final List<ReportWidgetPosition> positions;

  private final ReportDelivery delivery;

  /**
   * Never null. A missing timezone is an empty Optional, and the builder starts from
   * Optional.empty(), so leaving it unset is allowed.
   */
  private final Optional<DateTimeZone> timezone;

  @Nullable
  private final ReportLayout layout;

  /**
   * Primitive flags cannot be null, so the builder tracks whether each one was set in a bitmask
   * instead of with a null check.
   */
  private final boolean hideWidgetDescription;

  private final boolean hideWidgetQuery;

  private final Map<String, Parameter.Binding> parameterValues;

  /**
   * Private, so instances come only from Builder.build. That method has already checked the
   * required fields, so no checks are repeated here.
   */
  private AutoValue_ReportConfiguration(
      String id,
      String title,
      @Nullable String subtitle,
      @Nullable String logo,
      @Nullable String description,
      List<ReportWidget> widgets,
      List<ReportWidgetPosition> positions,
      ReportDelivery delivery,
      Optional<DateTimeZone> timezone,
      @Nullable ReportLayout layout,
      boolean hideWidgetDescription,
      boolean hideWidgetQuery,
      Map<String, Parameter.Binding> parameterValues) {
    this.id = id;
    this.title = title;
    this.subtitle = subtitle;
    this.logo = logo;
    this.description = description;
    this.widgets = widgets;
    this.positions = positions;
    this.delivery = delivery;
    this.timezone = timezone;
    this.layout = layout;
    this.hideWidgetDescription = hideWidgetDescription;
    this.hideWidgetQuery = hideWidgetQuery;
    this.parameterValues = parameterValues;
  }

  @JsonProperty("id")
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("subtitle")
  @Override
  @Nullable
  public String subtitle() {
    return subtitle;
  }

  @JsonProperty("logo")
  @Override
  @Nullable
  public String logo() {
    return logo;
  }

  @JsonProperty("description")
  @Override
  @Nullable
  public String description() {
    return description;
  }

  @JsonProperty("widgets")
  @Override
  public List<ReportWidget> widgets() {
    return widgets;
  }

  @JsonProperty("positions")
  @Override
  public List<ReportWidgetPosition> positions() {
    return positions;
  }

  @JsonProperty("delivery")
  @Override
  public ReportDelivery delivery() {
    return delivery;
  }

  @JsonProperty("timezone")
  @Override
  public Optional<DateTimeZone> timezone() {
    return timezone;
  }

  @JsonProperty("layout")
  @Override
  @Nullable
  public ReportLayout layout() {
    return layout;
  }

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

  @JsonProperty("parameter_values")
  @Override
  public Map<String, Parameter.Binding> parameterValues() {
    return parameterValues;
  }

  @Override
  public String toString() {
    return "ReportConfiguration{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "subtitle=" + subtitle + ", "
        + "logo=" + logo + ", "
        + "description=" + description + ", "
        + "widgets=" + widgets + ", "
        + "positions=" + positions + ", "
        + "delivery=" + delivery + ", "
        + "timezone=" + timezone + ", "
        + "layout=" + layout + ", "
        + "hideWidgetDescription=" + hideWidgetDescription + ", "
        + "hideWidgetQuery=" + hideWidgetQuery + ", "
        + "parameterValues=" + parameterValues
        + "}";
  }

  /**
   * Accepts any ReportConfiguration, not just this class, and compares through the other object's
   * accessors. The four nullable fields are compared null-safely; every other field is non-null
   * here because build guarantees it.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReportConfiguration) {
      ReportConfiguration that = (ReportConfiguration) o;
      return this.id.equals(that.id())
          && this.title.equals(that.title())
          && (this.subtitle == null ? that.subtitle() == null : this.subtitle.equals(that.subtitle()))
          && (this.logo == null ? that.logo() == null : this.logo.equals(that.logo()))
          && (this.description == null ? that.description() == null : this.description.equals(that.description()))
          && this.widgets.equals(that.widgets())
          && this.positions.equals(that.positions())
          && this.delivery.equals(that.delivery())
          && this.timezone.equals(that.timezone())
          && (this.layout == null ? that.layout() == null : this.layout.equals(that.layout()))
          && this.hideWidgetDescription == that.hideWidgetDescription()
          && this.hideWidgetQuery == that.hideWidgetQuery()
          && this.parameterValues.equals(that.parameterValues());
    }
    return false;
  }

  /**
   * Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then XORs in
   * the field's hash. A null field adds 0, and a boolean adds 1231 for true or 1237 for false,
   * matching Boolean.hashCode. It covers the same fields that equals compares, so equal values
   * hash equally; a field added to one of the two methods must be added to the other.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (subtitle == null) ? 0 : subtitle.hashCode();
    h$ *= 1000003;
    h$ ^= (logo == null) ? 0 : logo.hashCode();
    h$ *= 1000003;
    h$ ^= (description == null) ? 0 : description.hashCode();
    h$ *= 1000003;
    h$ ^= widgets.hashCode();
    h$ *= 1000003;
    h$ ^= positions.hashCode();
    h$ *= 1000003;
    h$ ^= delivery.hashCode();
    h$ *= 1000003;
    h$ ^= timezone.hashCode();
    h$ *= 1000003;
    h$ ^= (layout == null) ? 0 : layout.hashCode();
    h$ *= 1000003;
    h$ ^= hideWidgetDescription ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= hideWidgetQuery ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= parameterValues.hashCode();
    return h$;
  }

  /**
   * Returns a builder pre-filled with this value's fields, so one property can be changed and the
   * rest kept by calling build.
   */
  @Override
  public ReportConfiguration.Builder toBuilder() {
    return new AutoValue_ReportConfiguration.Builder(this);
  }

  /**
   * Collects fields for a new value. Setters for required reference fields throw at once on null,
   * while the nullable ones accept anything.
   */
  static final class Builder extends ReportConfiguration.Builder {
    private String id;
    private String title;
    private String subtitle;
    private String logo;
    private String description;
    private List<ReportWidget> widgets;
    private List<ReportWidgetPosition> positions;
    private ReportDelivery delivery;
    /**
     * Defaults to empty, so a builder that never sets a timezone still builds.
     */
    private Optional<DateTimeZone> timezone = Optional.empty();
    private ReportLayout layout;
    private boolean hideWidgetDescription;
    private boolean hideWidgetQuery;
    private Map<String, Parameter.Binding> parameterValues;
    /**
     * Bit 1 records that hideWidgetDescription was set and bit 2 that hideWidgetQuery was set.
     * build requires both bits, which gives the value 3.
     */
    private byte set$0;

    Builder() {
    }

    /**
     * Copies the source's field references, so the lists and the map are shared with the source
     * rather than duplicated. set$0 becomes 3 because the source already holds both flags, which
     * lets build succeed without setting them again.
     */
    private Builder(ReportConfiguration source) {
      this.id = source.id();
      this.title = source.title();
      this.subtitle = source.subtitle();
      this.logo = source.logo();
      this.description = source.description();
      this.widgets = source.widgets();
      this.positions = source.positions();
      this.delivery = source.delivery();
      this.timezone = source.timezone();
      this.layout = source.layout();
      this.hideWidgetDescription = source.hideWidgetDescription();
      this.hideWidgetQuery = source.hideWidgetQuery();
      this.parameterValues = source.parameterValues();
      set$0 = (byte) 3;
    }

    @Override
    public ReportConfiguration.Builder id(String id) {
      // Null is rejected here rather than at build, so the exception is raised in the call that
      // passed it.
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }

    @Override
    public ReportConfiguration.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }

    /**
     * Null is allowed and clears any earlier subtitle; the same holds for logo, description and
     * layout.
     */
    @Override
    public ReportConfiguration.Builder subtitle(String subtitle) {
      this.subtitle = subtitle;
      return this;
    }

    @Override
    public ReportConfiguration.Builder logo(String logo) {
      this.logo = logo;
      return this;
    }

    @Override
    public ReportConfiguration.Builder description(String description) {
      this.description = description;
      return this;
    }

    @Override
    public ReportConfiguration.Builder widgets(List<ReportWidget> widgets) {
      if (widgets == null) {
        throw new NullPointerException("Null widgets");
      }
      this.widgets = widgets;
      return this;
    }

    @Override
    public ReportConfiguration.Builder positions(List<ReportWidgetPosition> positions) {
      if (positions == null) {
        throw new NullPointerException("Null positions");
      }
      this.positions = positions;
      return this;
    }

    @Override
    public ReportConfiguration.Builder delivery(ReportDelivery delivery) {
      if (delivery == null) {
        throw new NullPointerException("Null delivery");
      }
      this.delivery = delivery;
      return this;
    }

    @Override
    public ReportConfiguration.Builder timezone(Optional<DateTimeZone> timezone) {
      if (timezone == null) {
        throw new NullPointerException("Null timezone");
      }
      this.timezone = timezone;
      return this;
    }

    @Override
    public ReportConfiguration.Builder layout(@Nullable ReportLayout layout) {
      this.layout = layout;
      return this;
    }

    @Override
    public ReportConfiguration.Builder hideWidgetDescription(boolean hideWidgetDescription) {
      this.hideWidgetDescription = hideWidgetDescription;
      // OR-ing keeps the other flag's bit: if set$0 is 2, this makes it 3.
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public ReportConfiguration.Builder hideWidgetQuery(boolean hideWidgetQuery) {
      this.hideWidgetQuery = hideWidgetQuery;
      set$0 |= (byte) 2;
      return this;
    }

    @Override
    public ReportConfiguration.Builder parameterValues(Map<String, Parameter.Binding> parameterValues) {
      if (parameterValues == null) {
        throw new NullPointerException("Null parameterValues");
      }
      this.parameterValues = parameterValues;
      return this;
    }

    @Override
    public ReportConfiguration build() {
      // All required fields are tested in one combined condition first; only when it fails is each
      // field checked again to name what is missing. The nullable fields and timezone are not
      // required.
      if (set$0 != (byte) 3
          || this.id == null
          || this.title == null
          || this.widgets == null
          || this.positions == null
          || this.delivery == null
          || this.parameterValues == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.widgets == null) {
          missing.append(" widgets");
        }
        if (this.positions == null) {
          missing.append(" positions");
        }
        if (this.delivery == null) {
          missing.append(" delivery");
        }
        // Flags are checked by bit, not by null. If only hideWidgetQuery was set, set$0 is 2, so
        // (2 & 1) == 0 and hideWidgetDescription is listed.
        if ((set$0 & 1) == 0) {
          missing.append(" hideWidgetDescription");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" hideWidgetQuery");
        }
        if (this.parameterValues == null) {
          missing.append(" parameterValues");
        }
        // Each missing name is appended with a leading space, so a missing id and delivery give
        // "Missing required properties: id delivery".
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ReportConfiguration(
          this.id,
          this.title,
          this.subtitle,
          this.logo,
          this.description,
          this.widgets,
          this.positions,
          this.delivery,
          this.timezone,
          this.layout,
          this.hideWidgetDescription,
          this.hideWidgetQuery,
          this.parameterValues);
    }
  }

}
