/*
 * Immutable implementation of MongoDBDataAdapterEntry: a lookup entry with a required key and an
 * optional id, adapter id, value list, TTL, TTL unit and expiry time. Only key is required. Its
 * setter rejects null and build throws if it was never set. Every other property may be null, so
 * equality and hashing treat null as an ordinary value. toBuilder copies all seven fields into a
 * builder, so a changed entry can be derived from an existing one.
 */
package org.zennoren.plugins.lookup.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.annotation.Nullable;
import javax.validation.constraints.NotBlank;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_MongoDBDataAdapterEntry extends MongoDBDataAdapterEntry {

  @Nullable
  private final String id;

  @Nullable
  private final String dataAdapterId;

  private final @NotBlank String key;

  @Nullable
  private final List<String> values;

  @Nullable
  private final Long ttl;

  @Nullable
  private final TimeUnit ttlUnit;

  @Nullable
  private final DateTime expireAfter;

  private AutoValue_MongoDBDataAdapterEntry(
      @Nullable String id,
      @Nullable String dataAdapterId,
      @NotBlank String key,
      @Nullable List<String> values,
      @Nullable Long ttl,
      @Nullable TimeUnit ttlUnit,
      @Nullable DateTime expireAfter) {
    this.id = id;
    this.dataAdapterId = dataAdapterId;
    this.key = key;
    this.values = values;
    this.ttl = ttl;
    this.ttlUnit = ttlUnit;
    this.expireAfter = expireAfter;
  }

  /**
   * The mongojack Id and ObjectId annotations make this string the document _id, stored as an
   * ObjectId. In JSON it appears as "id".
   */
  @JsonProperty("id")
  @Nullable
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("data_adapter_id")
  @Nullable
  @Override
  public String dataAdapterId() {
    return dataAdapterId;
  }

  @JsonProperty("key")
  @Override
  public @NotBlank String key() {
    return key;
  }

  @JsonProperty("values")
  @Nullable
  @Override
  public List<String> values() {
    return values;
  }

  /**
   * ttl and ttlUnit are independent nullable fields. Nothing here requires that both or neither be
   * set.
   */
  @JsonProperty("ttl")
  @Nullable
  @Override
  public Long ttl() {
    return ttl;
  }

  @JsonProperty("ttl_unit")
  @Nullable
  @Override
  public TimeUnit ttlUnit() {
    return ttlUnit;
  }

  @JsonProperty("expire_after")
  @Nullable
  @Override
  public DateTime expireAfter() {
    return expireAfter;
  }

  @Override
  public String toString() {
    return "MongoDBDataAdapterEntry{"
        + "id=" + id + ", "
        + "dataAdapterId=" + dataAdapterId + ", "
        + "key=" + key + ", "
        + "values=" + values + ", "
        + "ttl=" + ttl + ", "
        + "ttlUnit=" + ttlUnit + ", "
        + "expireAfter=" + expireAfter
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MongoDBDataAdapterEntry) {
      MongoDBDataAdapterEntry that = (MongoDBDataAdapterEntry) o;
      // Each nullable field matches when both sides are null or both are equal. key is compared
      // directly because it is never null.
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && (this.dataAdapterId == null ? that.dataAdapterId() == null : this.dataAdapterId.equals(that.dataAdapterId()))
          && this.key.equals(that.key())
          && (this.values == null ? that.values() == null : this.values.equals(that.values()))
          && (this.ttl == null ? that.ttl() == null : this.ttl.equals(that.ttl()))
          && (this.ttlUnit == null ? that.ttlUnit() == null : this.ttlUnit.equals(that.ttlUnit()))
          && (this.expireAfter == null ? that.expireAfter() == null : this.expireAfter.equals(that.expireAfter()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Null fields XOR in 0. Each step multiplies by 1000003 first, so the position of a field
    // affects the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= (dataAdapterId == null) ? 0 : dataAdapterId.hashCode();
    h$ *= 1000003;
    h$ ^= key.hashCode();
    h$ *= 1000003;
    h$ ^= (values == null) ? 0 : values.hashCode();
    h$ *= 1000003;
    h$ ^= (ttl == null) ? 0 : ttl.hashCode();
    h$ *= 1000003;
    h$ ^= (ttlUnit == null) ? 0 : ttlUnit.hashCode();
    h$ *= 1000003;
    h$ ^= (expireAfter == null) ? 0 : expireAfter.hashCode();
    return h$;
  }

  @Override
  public MongoDBDataAdapterEntry.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends MongoDBDataAdapterEntry.Builder {
    private String id;
    private String dataAdapterId;
    private @NotBlank String key;
    private List<String> values;
    private Long ttl;
    private TimeUnit ttlUnit;
    private DateTime expireAfter;
    Builder() {
    }
    /**
     * Copies references, so the builder shares the same values list object as the source entry.
     */
    private Builder(MongoDBDataAdapterEntry source) {
      this.id = source.id();
      this.dataAdapterId = source.dataAdapterId();
      this.key = source.key();
      this.values = source.values();
      this.ttl = source.ttl();
      this.ttlUnit = source.ttlUnit();
      this.expireAfter = source.expireAfter();
    }
    @Override
    public MongoDBDataAdapterEntry.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public MongoDBDataAdapterEntry.Builder dataAdapterId(String dataAdapterId) {
      this.dataAdapterId = dataAdapterId;
      return this;
    }
    @Override
    public MongoDBDataAdapterEntry.Builder key(String key) {
      // Checked here as well as at build, so a null key fails at the call that passes it.
      if (key == null) {
        throw new NullPointerException("Null key");
      }
      this.key = key;
      return this;
    }
    @Override
    public MongoDBDataAdapterEntry.Builder values(List<String> values) {
      this.values = values;
      return this;
    }
    @Override
    public MongoDBDataAdapterEntry.Builder ttl(Long ttl) {
      this.ttl = ttl;
      return this;
    }
    @Override
    public MongoDBDataAdapterEntry.Builder ttlUnit(TimeUnit ttlUnit) {
      this.ttlUnit = ttlUnit;
      return this;
    }
    @Override
    public MongoDBDataAdapterEntry.Builder expireAfter(DateTime expireAfter) {
      this.expireAfter = expireAfter;
      return this;
    }
    @Override
    public MongoDBDataAdapterEntry build() {
      // key is the only field checked. A builder from the no-argument constructor that never had
      // key set throws "Missing required properties: key".
      if (this.key == null) {
        String missing = " key";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_MongoDBDataAdapterEntry(
          this.id,
          this.dataAdapterId,
          this.key,
          this.values,
          this.ttl,
          this.ttlUnit,
          this.expireAfter);
    }
  }

}
