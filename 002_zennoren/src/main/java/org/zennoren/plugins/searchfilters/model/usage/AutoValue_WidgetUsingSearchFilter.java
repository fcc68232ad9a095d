/*
 * Holds one widget's use of a search filter as an immutable value. The constructor rejects null
 * for id, type, title, queryId and widgetId, while owner, widgetTitle and capability may be null.
 * Each accessor returns its stored field under the JSON name taken from WidgetUsingSearchFilter's
 * constants. equals, hashCode and toString cover all eight fields in the same order, so instances
 * with equal fields behave the same as map keys or set members.
 */
package org.zennoren.plugins.searchfilters.model.usage;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

/**
 * Package-private, so code outside this package gets instances through
 * WidgetUsingSearchFilter.create.
 */
final class AutoValue_WidgetUsingSearchFilter extends WidgetUsingSearchFilter {

  private final String id;

  private final SearchFilterUsageType type;

  private final String title;

  @Nullable
  private final String owner;

  private final String queryId;

  private final String widgetId;

  @Nullable
  private final String widgetTitle;

  @Nullable
  private final String capability;

  AutoValue_WidgetUsingSearchFilter(
      String id,
      SearchFilterUsageType type,
      String title,
      @Nullable String owner,
      String queryId,
      String widgetId,
      @Nullable String widgetTitle,
      @Nullable String capability) {
    // Required fields are checked in declaration order, so with several nulls the exception names
    // the first one: a null id together with a null title reports "Null id".
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    // owner, widgetTitle and capability are stored without any check and may be null.
    this.owner = owner;
    if (queryId == null) {
      throw new NullPointerException("Null queryId");
    }
    this.queryId = queryId;
    if (widgetId == null) {
      throw new NullPointerException("Null widgetId");
    }
    this.widgetId = widgetId;
    this.widgetTitle = widgetTitle;
    this.capability = capability;
  }

  @JsonProperty(WidgetUsingSearchFilter.ID_DOCUMENT_FIELD)
  @Override
  public String id() {
    return id;
  }

  @JsonProperty(WidgetUsingSearchFilter.TYPE_FIELD)
  @Override
  public SearchFilterUsageType type() {
    return type;
  }

  @JsonProperty(WidgetUsingSearchFilter.TITLE_FIELD)
  @Override
  public String title() {
    return title;
  }

  @JsonProperty(WidgetUsingSearchFilter.OWNER_FIELD)
  @Nullable
  @Override
  public String owner() {
    return owner;
  }

  @JsonProperty(WidgetUsingSearchFilter.QUERY_ID_FIELD)
  @Override
  public String queryId() {
    return queryId;
  }

  @JsonProperty(WidgetUsingSearchFilter.WIDGET_ID_FIELD)
  @Override
  public String widgetId() {
    return widgetId;
  }

  @JsonProperty(WidgetUsingSearchFilter.WIDGET_TITLE_FIELD)
  @Nullable
  @Override
  public String widgetTitle() {
    return widgetTitle;
  }

  @JsonProperty(WidgetUsingSearchFilter.CAPABILITY_FIELD)
  @Nullable
  @Override
  public String capability() {
    return capability;
  }

  @Override
  public String toString() {
    return "WidgetUsingSearchFilter{"
        + "id=" + id + ", "
        + "type=" + type + ", "
        + "title=" + title + ", "
        + "owner=" + owner + ", "
        + "queryId=" + queryId + ", "
        + "widgetId=" + widgetId + ", "
        + "widgetTitle=" + widgetTitle + ", "
        + "capability=" + capability
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any WidgetUsingSearchFilter, not only this class, and reads the other side through
    // its accessors. A nullable field matches only when both sides are null or both values are
    // equal.
    if (o instanceof WidgetUsingSearchFilter) {
      WidgetUsingSearchFilter that = (WidgetUsingSearchFilter) o;
      return this.id.equals(that.id())
          && this.type.equals(that.type())
          && this.title.equals(that.title())
          && (this.owner == null ? that.owner() == null : this.owner.equals(that.owner()))
          && this.queryId.equals(that.queryId())
          && this.widgetId.equals(that.widgetId())
          && (this.widgetTitle == null ? that.widgetTitle() == null : this.widgetTitle.equals(that.widgetTitle()))
          && (this.capability == null ? that.capability() == null : this.capability.equals(that.capability()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field, multiplies by 1000003 and then XORs in that field's hash,
    // using 0 for a null nullable field. It follows the same fields as equals, so equal objects
    // get equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.id.hashCode();
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    h$ ^= this.title.hashCode();
    h$ *= 1000003;
    h$ ^= (this.owner == null) ? 0 : this.owner.hashCode();
    h$ *= 1000003;
    h$ ^= this.queryId.hashCode();
    h$ *= 1000003;
    h$ ^= this.widgetId.hashCode();
    h$ *= 1000003;
    h$ ^= (this.widgetTitle == null) ? 0 : this.widgetTitle.hashCode();
    h$ *= 1000003;
    h$ ^= (this.capability == null) ? 0 : this.capability.hashCode();
    return h$;
  }

}
