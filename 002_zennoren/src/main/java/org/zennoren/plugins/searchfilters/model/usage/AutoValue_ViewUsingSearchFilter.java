/*
 * An immutable value for ViewUsingSearchFilter, describing one view that uses a filter. The
 * constructor rejects a null id, type or title with a NullPointerException naming the field, while
 * owner and capability may be null. The accessors serialize under their JSON names. equals
 * compares all five fields with any ViewUsingSearchFilter, and hashCode mixes the same fields, so
 * equal values hash alike.
 */
package org.zennoren.plugins.searchfilters.model.usage;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

final class AutoValue_ViewUsingSearchFilter extends ViewUsingSearchFilter {

  private final String id;

  private final SearchFilterUsageType type;

  private final String title;

  @Nullable
  private final String owner;

  @Nullable
  private final String capability;

  AutoValue_ViewUsingSearchFilter(
      String id,
      SearchFilterUsageType type,
      String title,
      @Nullable String owner,
      @Nullable String capability) {
    // The checks run in field order, so with both id and title null the message names id.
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
    this.owner = owner;
    this.capability = capability;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("type")
  @Override
  public SearchFilterUsageType type() {
    return type;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("owner")
  @Nullable
  @Override
  public String owner() {
    return owner;
  }

  @JsonProperty("capability")
  @Nullable
  @Override
  public String capability() {
    return capability;
  }

  @Override
  public String toString() {
    // Lists all five fields in declaration order. A null owner or capability prints as null.
    return "ViewUsingSearchFilter{"
        + "id=" + id + ", "
        + "type=" + type + ", "
        + "title=" + title + ", "
        + "owner=" + owner + ", "
        + "capability=" + capability
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ViewUsingSearchFilter implementation and compares through the other object's
    // accessors. A null owner or capability matches only null.
    if (o instanceof ViewUsingSearchFilter) {
      ViewUsingSearchFilter that = (ViewUsingSearchFilter) o;
      return this.id.equals(that.id())
          && this.type.equals(that.type())
          && this.title.equals(that.title())
          && (this.owner == null ? that.owner() == null : this.owner.equals(that.owner()))
          && (this.capability == null ? that.capability() == null : this.capability.equals(that.capability()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then XORs in
    // the field's hash, with null counting as 0. Int overflow simply wraps. Because the order
    // matters, swapping the owner and capability values changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (owner == null) ? 0 : owner.hashCode();
    h$ *= 1000003;
    h$ ^= (capability == null) ? 0 : capability.hashCode();
    return h$;
  }

}
