/*
 * Immutable implementation of Category, holding an optional stored id and a required category
 * name, with a nested Builder. category(...) rejects null, and build() fails if it was never set,
 * while id may stay null. toBuilder copies both fields, and equals and hashCode compare id
 * null-safely and category directly.
 */
package org.zennoren.plugins.securityapp.asset.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_Category extends Category {

  @Nullable
  private final String id;

  private final String category;

  /**
   * Reached only from build(), after category is checked.
   */
  private AutoValue_Category(
      @Nullable String id,
      String category) {
    this.id = id;
    this.category = category;
  }

  @JsonProperty("id")
  @Nullable
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("category")
  @Override
  public String category() {
    return category;
  }

  @Override
  public String toString() {
    return "Category{"
        + "id=" + id + ", "
        + "category=" + category
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Category) {
      Category that = (Category) o;
      // Two categories with the same name but different ids are unequal, and two with no id
      // compare by name alone.
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.category.equals(that.category());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= category.hashCode();
    return h$;
  }

  @Override
  public Category.Builder toBuilder() {
    // Starts a builder from this value's fields so one can be replaced without resetting the
    // other.
    return new Builder(this);
  }

  static final class Builder extends Category.Builder {
    private String id;
    private String category;
    Builder() {
    }
    /**
     * Copies the source's fields; category is already non-null because the source passed build().
     */
    private Builder(Category source) {
      this.id = source.id();
      this.category = source.category();
    }
    @Override
    public Category.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public Category.Builder category(String category) {
      if (category == null) {
        throw new NullPointerException("Null category");
      }
      this.category = category;
      return this;
    }
    @Override
    public Category build() {
      // Only one property is required, so the message is always "Missing required properties:
      // category".
      if (this.category == null) {
        String missing = " category";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Category(
          this.id,
          this.category);
    }
  }

}
