/*
 * Immutable implementation of LookupEntityMapping that holds five string ids, one for the mapping
 * itself and four naming the linked lookup table, data adapter and cache objects. Instances come
 * only from the nested Builder: its setters reject null and its build() refuses to finish until
 * all five values are set, so the fields of a built instance are never null. equals and hashCode
 * compare by value over all five fields, and toBuilder copies the values back into a fresh Builder
 * so a changed copy can be built. The Jackson names on the accessors match the constants used in
 * stored documents.
 */
package org.zennoren.plugins.illuminate.lookup;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.mongojack.Id;

final class AutoValue_LookupEntityMapping extends LookupEntityMapping {

  private final String id;

  private final String lookupTableObjectId;

  private final String dataAdapterId;

  private final String dataAdapterObjectId;

  private final String cacheObjectId;

  /**
   * Does no null checks of its own; it relies on Builder.build having checked all five values,
   * which equals and hashCode depend on when they call methods on the fields.
   */
  private AutoValue_LookupEntityMapping(
      String id,
      String lookupTableObjectId,
      String dataAdapterId,
      String dataAdapterObjectId,
      String cacheObjectId) {
    this.id = id;
    this.lookupTableObjectId = lookupTableObjectId;
    this.dataAdapterId = dataAdapterId;
    this.dataAdapterObjectId = dataAdapterObjectId;
    this.cacheObjectId = cacheObjectId;
  }

  /**
   * Serialized as "_id" and marked as the id so MongoJack uses it as the document's primary key.
   */
  @Override
  @JsonProperty("_id")
  @Id
  public String id() {
    return id;
  }

  @Override
  @JsonProperty("lut_object_id")
  public String lookupTableObjectId() {
    return lookupTableObjectId;
  }

  @Override
  @JsonProperty("adapter_id")
  public String dataAdapterId() {
    return dataAdapterId;
  }

  @Override
  @JsonProperty("adapter_object_id")
  public String dataAdapterObjectId() {
    return dataAdapterObjectId;
  }

  @Override
  @JsonProperty("cache_object_id")
  public String cacheObjectId() {
    return cacheObjectId;
  }

  @Override
  public String toString() {
    return "LookupEntityMapping{"
        + "id=" + id + ", "
        + "lookupTableObjectId=" + lookupTableObjectId + ", "
        + "dataAdapterId=" + dataAdapterId + ", "
        + "dataAdapterObjectId=" + dataAdapterObjectId + ", "
        + "cacheObjectId=" + cacheObjectId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any LookupEntityMapping subtype, so two objects with the same five values are equal
    // whatever their concrete class.
    if (o instanceof LookupEntityMapping) {
      LookupEntityMapping that = (LookupEntityMapping) o;
      return id.equals(that.id())
          && lookupTableObjectId.equals(that.lookupTableObjectId())
          && dataAdapterId.equals(that.dataAdapterId())
          && dataAdapterObjectId.equals(that.dataAdapterObjectId())
          && cacheObjectId.equals(that.cacheObjectId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 1000003 and then XORs in the next field's hash,
    // letting int overflow wrap; field order matters, so swapping the values of two fields
    // normally changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= lookupTableObjectId.hashCode();
    h$ *= 1000003;
    h$ ^= dataAdapterId.hashCode();
    h$ *= 1000003;
    h$ ^= dataAdapterObjectId.hashCode();
    h$ *= 1000003;
    h$ ^= cacheObjectId.hashCode();
    return h$;
  }

  @Override
  public Builder toBuilder() {
    // Uses the private copy constructor, so the new builder starts with every property already set
    // and build() succeeds unless a setter is later passed null.
    return new AutoValue_LookupEntityMapping.Builder(this);
  }

  /**
   * Fields start null and are filled by the setters in any order; build() is the only place that
   * checks they are all present.
   */
  static final class Builder extends LookupEntityMapping.Builder {
    private String id;
    private String lookupTableObjectId;
    private String dataAdapterId;
    private String dataAdapterObjectId;
    private String cacheObjectId;
    Builder() {
    }
    /**
     * Reads through the accessors, so any LookupEntityMapping can serve as the source.
     */
    private Builder(LookupEntityMapping source) {
      this.id = source.id();
      this.lookupTableObjectId = source.lookupTableObjectId();
      this.dataAdapterId = source.dataAdapterId();
      this.dataAdapterObjectId = source.dataAdapterObjectId();
      this.cacheObjectId = source.cacheObjectId();
    }
    @Override
    public Builder id(String id) {
      // Rejects null at the setter, so the failure points to the call that passed the bad value
      // rather than to build().
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public Builder lookupTableObjectId(String lookupTableObjectId) {
      if (lookupTableObjectId == null) {
        throw new NullPointerException("Null lookupTableObjectId");
      }
      this.lookupTableObjectId = lookupTableObjectId;
      return this;
    }
    @Override
    public Builder dataAdapterId(String dataAdapterId) {
      if (dataAdapterId == null) {
        throw new NullPointerException("Null dataAdapterId");
      }
      this.dataAdapterId = dataAdapterId;
      return this;
    }
    @Override
    public Builder dataAdapterObjectId(String dataAdapterObjectId) {
      if (dataAdapterObjectId == null) {
        throw new NullPointerException("Null dataAdapterObjectId");
      }
      this.dataAdapterObjectId = dataAdapterObjectId;
      return this;
    }
    @Override
    public Builder cacheObjectId(String cacheObjectId) {
      if (cacheObjectId == null) {
        throw new NullPointerException("Null cacheObjectId");
      }
      this.cacheObjectId = cacheObjectId;
      return this;
    }
    @Override
    public LookupEntityMapping build() {
      // Each missing name is appended with a leading space, so with id and cacheObjectId unset the
      // message reads "Missing required properties: id cacheObjectId".
      if (id == null
          || lookupTableObjectId == null
          || dataAdapterId == null
          || dataAdapterObjectId == null
          || cacheObjectId == null) {
        StringBuilder missing = new StringBuilder();
        if (id == null) {
          missing.append(" id");
        }
        if (lookupTableObjectId == null) {
          missing.append(" lookupTableObjectId");
        }
        if (dataAdapterId == null) {
          missing.append(" dataAdapterId");
        }
        if (dataAdapterObjectId == null) {
          missing.append(" dataAdapterObjectId");
        }
        if (cacheObjectId == null) {
          missing.append(" cacheObjectId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The builder's current values are copied into the new instance, so later setter calls on
      // the same builder leave the built object unchanged.
      return new AutoValue_LookupEntityMapping(
          this.id,
          this.lookupTableObjectId,
          this.dataAdapterId,
          this.dataAdapterObjectId,
          this.cacheObjectId);
    }
  }

}
