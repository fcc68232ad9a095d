/*
 * Represents one stored customization entry, made of a database id, a type string, an untyped
 * payload and who last changed it and when. Getters carry Jackson and mongojack annotations, so
 * the same object maps to and from a MongoDB document. Every property is nullable, and the nested
 * Builder has no required fields, so its build always succeeds.
 */
package org.zennoren.plugins.customization.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_CustomizationDataRecord extends CustomizationDataRecord {

  @Nullable
  private final String id;
  @Nullable
  private final String type;
  @Nullable
  private final Object payload;
  @Nullable
  private final DateTime lastUpdated;
  @Nullable
  private final String lastUpdatedBy;

  private AutoValue_CustomizationDataRecord(
      @Nullable String id,
      @Nullable String type,
      @Nullable Object payload,
      @Nullable DateTime lastUpdated,
      @Nullable String lastUpdatedBy) {
    this.id = id;
    this.type = type;
    this.payload = payload;
    this.lastUpdated = lastUpdated;
    this.lastUpdatedBy = lastUpdatedBy;
  }

  @Nullable
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
  }

  @JsonProperty
  @Nullable
  @Override
  public String type() {
    return type;
  }

  /**
   * Typed as Object, so equals and hashCode of the record rely on the payload's own equals and
   * hashCode. For example, a Map payload compares entry by entry.
   */
  @JsonProperty
  @Nullable
  @Override
  public Object payload() {
    return payload;
  }

  @JsonProperty
  @Nullable
  @Override
  public DateTime lastUpdated() {
    return lastUpdated;
  }

  @JsonProperty
  @Nullable
  @Override
  public String lastUpdatedBy() {
    return lastUpdatedBy;
  }

  @Override
  public String toString() {
    return "CustomizationDataRecord{"
        + "id=" + id + ", "
        + "type=" + type + ", "
        + "payload=" + payload + ", "
        + "lastUpdated=" + lastUpdated + ", "
        + "lastUpdatedBy=" + lastUpdatedBy
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any CustomizationDataRecord through its accessors, treating two nulls as
    // equal and a null and a non-null as different.
    if (o instanceof CustomizationDataRecord) {
      CustomizationDataRecord that = (CustomizationDataRecord) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && (this.type == null ? that.type() == null : this.type.equals(that.type()))
          && (this.payload == null ? that.payload() == null : this.payload.equals(that.payload()))
          && (this.lastUpdated == null ? that.lastUpdated() == null : this.lastUpdated.equals(that.lastUpdated()))
          && (this.lastUpdatedBy == null ? that.lastUpdatedBy() == null : this.lastUpdatedBy.equals(that.lastUpdatedBy()));
    }
    return false;
  }

  /**
   * Uses the same multiply-by-1000003-then-XOR scheme over the five properties, with 0 for each
   * null.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (id == null) ? 0 : id.hashCode();
    h *= 1000003;
    h ^= (type == null) ? 0 : type.hashCode();
    h *= 1000003;
    h ^= (payload == null) ? 0 : payload.hashCode();
    h *= 1000003;
    h ^= (lastUpdated == null) ? 0 : lastUpdated.hashCode();
    h *= 1000003;
    h ^= (lastUpdatedBy == null) ? 0 : lastUpdatedBy.hashCode();
    return h;
  }

  /**
   * Performs no checks and tracks no set properties. Anything not set stays null, including id, so
   * a record built without an id has no _id until the database assigns one.
   */
  static final class Builder extends CustomizationDataRecord.Builder {
    private String id;
    private String type;
    private Object payload;
    private DateTime lastUpdated;
    private String lastUpdatedBy;

    @Override
    public CustomizationDataRecord.Builder id(@Nullable String id) {
      this.id = id;
      return this;
    }

    @Override
    public CustomizationDataRecord.Builder type(@Nullable String type) {
      this.type = type;
      return this;
    }

    @Override
    public CustomizationDataRecord.Builder payload(@Nullable Object payload) {
      this.payload = payload;
      return this;
    }

    @Override
    public CustomizationDataRecord.Builder lastUpdated(@Nullable DateTime lastUpdated) {
      this.lastUpdated = lastUpdated;
      return this;
    }

    @Override
    public CustomizationDataRecord.Builder lastUpdatedBy(@Nullable String lastUpdatedBy) {
      this.lastUpdatedBy = lastUpdatedBy;
      return this;
    }

    /**
     * Accepts any combination of values, including all null, and never throws.
     */
    @Override
    public CustomizationDataRecord build() {
      return new AutoValue_CustomizationDataRecord(
          this.id,
          this.type,
          this.payload,
          this.lastUpdated,
          this.lastUpdatedBy);
    }
  }

}
