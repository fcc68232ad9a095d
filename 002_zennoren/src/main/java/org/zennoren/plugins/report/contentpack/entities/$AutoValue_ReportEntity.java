/*
 * Report definition as held in a content pack: title, subtitle, logo, description, the widgets
 * with their grid positions, optional delivery settings, a timezone and two flags about hiding
 * widget details. The constructor checks components in declaration order and stores them as given,
 * and the accessors expose them under snake_case JSON names. Equality compares all ten components
 * by value, and hashCode mixes them in the same order. Two entities built from equal parts
 * therefore match whichever ReportEntity implementation they come from.
 */
package org.zennoren.plugins.report.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Optional;
import javax.annotation.Nullable;

import org.graylog2.contentpacks.model.entities.references.ValueReference;
import org.joda.time.DateTimeZone;

/**
 * Report definition as held in a content pack. Every field but delivery is required, and a missing timezone is
 * expressed as Optional.empty(), never null. logo is a plain String, not a ValueReference.
 */
abstract class $AutoValue_ReportEntity extends ReportEntity {

    private final ValueReference title;
    private final ValueReference subtitle;
    private final String logo;
    private final ValueReference description;
    /**
     * Widgets and positions are separate lists. Both entity types carry a dashboardWidgetId, but
     * nothing here checks that the two lists correspond.
     */
    private final List<ReportWidgetEntity> widgets;
    private final List<ReportWidgetPositionEntity> positions;
    @Nullable
    private final ReportDeliveryEntity delivery;
    /**
     * An absent timezone is held as Optional.empty(), so equals compares Optional to Optional and
     * two empty values are equal.
     */
    private final Optional<DateTimeZone> timezone;
    /**
     * hideWidgetDescription and hideWidgetQuery are ValueReferences rather than booleans, and they
     * are compared with ValueReference.equals.
     */
    private final ValueReference hideWidgetDescription;
    private final ValueReference hideWidgetQuery;

    $AutoValue_ReportEntity(
            ValueReference title,
            ValueReference subtitle,
            String logo,
            ValueReference description,
            List<ReportWidgetEntity> widgets,
            List<ReportWidgetPositionEntity> positions,
            @Nullable ReportDeliveryEntity delivery,
            Optional<DateTimeZone> timezone,
            ValueReference hideWidgetDescription,
            ValueReference hideWidgetQuery) {
        // Checks run in declaration order and stop at the first null. With title and logo both
        // null, the message names title only.
        if (title == null) {
            throw new NullPointerException("Null title");
        }
        this.title = title;
        if (subtitle == null) {
            throw new NullPointerException("Null subtitle");
        }
        this.subtitle = subtitle;
        if (logo == null) {
            throw new NullPointerException("Null logo");
        }
        this.logo = logo;
        if (description == null) {
            throw new NullPointerException("Null description");
        }
        this.description = description;
        if (widgets == null) {
            throw new NullPointerException("Null widgets");
        }
        this.widgets = widgets;
        if (positions == null) {
            throw new NullPointerException("Null positions");
        }
        this.positions = positions;
        // Stored without a check. A null here makes delivery() return null and toString print
        // "delivery=null".
        this.delivery = delivery;
        if (timezone == null) {
            throw new NullPointerException("Null timezone");
        }
        this.timezone = timezone;
        if (hideWidgetDescription == null) {
            throw new NullPointerException("Null hideWidgetDescription");
        }
        this.hideWidgetDescription = hideWidgetDescription;
        if (hideWidgetQuery == null) {
            throw new NullPointerException("Null hideWidgetQuery");
        }
        this.hideWidgetQuery = hideWidgetQuery;
    }

    @JsonProperty("title")
    @Override
    public ValueReference title() {
        return title;
    }

    @JsonProperty("subtitle")
    @Override
    public ValueReference subtitle() {
        return subtitle;
    }

    @JsonProperty("logo")
    @Override
    public String logo() {
        return logo;
    }

    @JsonProperty("description")
    @Override
    public ValueReference description() {
        return description;
    }

    @JsonProperty("widgets")
    @Override
    public List<ReportWidgetEntity> widgets() {
        return widgets;
    }

    @JsonProperty("positions")
    @Override
    public List<ReportWidgetPositionEntity> positions() {
        return positions;
    }

    @JsonProperty("delivery")
    @Override
    public ReportDeliveryEntity delivery() {
        return delivery;
    }

    @JsonProperty("timezone")
    @Override
    public Optional<DateTimeZone> timezone() {
        return timezone;
    }

    @JsonProperty("hide_widget_description")
    @Override
    public ValueReference hideWidgetDescription() {
        return hideWidgetDescription;
    }

    @JsonProperty("hide_widget_query")
    @Override
    public ValueReference hideWidgetQuery() {
        return hideWidgetQuery;
    }

    /**
     * The timezone is printed through Optional.toString, for example "Optional.empty" when none
     * was set.
     */
    @Override
    public String toString() {
        return "ReportEntity{"
                + "title=" + title + ", "
                + "subtitle=" + subtitle + ", "
                + "logo=" + logo + ", "
                + "description=" + description + ", "
                + "widgets=" + widgets + ", "
                + "positions=" + positions + ", "
                + "delivery=" + delivery + ", "
                + "timezone=" + timezone + ", "
                + "hideWidgetDescription=" + hideWidgetDescription + ", "
                + "hideWidgetQuery=" + hideWidgetQuery
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ReportEntity and reads its values through accessors. List components compare
        // element by element in order, so the same widgets in a different order make two entities
        // unequal.
        if (o instanceof ReportEntity) {
            ReportEntity that = (ReportEntity) o;
            return this.title.equals(that.title())
                    && this.subtitle.equals(that.subtitle())
                    && this.logo.equals(that.logo())
                    && this.description.equals(that.description())
                    && this.widgets.equals(that.widgets())
                    && this.positions.equals(that.positions())
                    && (this.delivery == null ? that.delivery() == null : this.delivery.equals(that.delivery()))
                    && this.timezone.equals(that.timezone())
                    && this.hideWidgetDescription.equals(that.hideWidgetDescription())
                    && this.hideWidgetQuery.equals(that.hideWidgetQuery());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Applies multiply-by-1000003-then-XOR over all ten fields in declaration order. int
        // overflow simply wraps, and only delivery may be null at this point.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= title.hashCode();
        h$ *= 1000003;
        h$ ^= subtitle.hashCode();
        h$ *= 1000003;
        h$ ^= logo.hashCode();
        h$ *= 1000003;
        h$ ^= description.hashCode();
        h$ *= 1000003;
        h$ ^= widgets.hashCode();
        h$ *= 1000003;
        h$ ^= positions.hashCode();
        h$ *= 1000003;
        // A null delivery contributes 0 to the mix, the same as a delivery whose hash is 0.
        h$ ^= (delivery == null) ? 0 : delivery.hashCode();
        h$ *= 1000003;
        h$ ^= timezone.hashCode();
        h$ *= 1000003;
        h$ ^= hideWidgetDescription.hashCode();
        h$ *= 1000003;
        h$ ^= hideWidgetQuery.hashCode();
        return h$;
    }

}
