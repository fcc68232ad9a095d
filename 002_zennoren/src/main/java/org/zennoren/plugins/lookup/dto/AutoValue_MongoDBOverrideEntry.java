/*
 * Immutable value class behind MongoDBOverrideEntry. Its Builder collects five fields and rejects
 * null for the three required ones, both in their setters and again in build(), before it calls
 * the private constructor. The accessors carry Jackson names and mongojack id mapping, so one
 * object can be written as JSON and stored as a MongoDB document. equals() and hashCode() use the
 * same five fields, so entries that are equal also hash alike.
 */
package org.zennoren.plugins.lookup.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_MongoDBOverrideEntry extends MongoDBOverrideEntry {

  /**
   * May be null: Builder.id accepts null, and build() does not require it.
   */
  @Nullable
  private final String id;

  private final String dataAdapterId;

  /**
   * Optional like id: it has no null check in the Builder or in build().
   */
  @Nullable
  private final String mappedDataAdapterId;

  private final String key;

  private final String value;

  /**
   * Only Builder.build() calls this, after it has checked that dataAdapterId, key and value are
   * non-null, so the constructor does no checks of its own.
   */
  private AutoValue_MongoDBOverrideEntry(
      @Nullable String id,
      String dataAdapterId,
      @Nullable String mappedDataAdapterId,
      String key,
      String value) {
    this.id = id;
    this.dataAdapterId = dataAdapterId;
    this.mappedDataAdapterId = mappedDataAdapterId;
    this.key = key;
    this.value = value;
  }

  @JsonProperty("id")
  @Nullable
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("data_adapter_id")
  @Override
  public String dataAdapterId() {
    return dataAdapterId;
  }

  @JsonProperty("mapped_data_adapter_id")
  @Nullable
  @Override
  public String mappedDataAdapterId() {
    return mappedDataAdapterId;
  }

  @JsonProperty("key")
  @Override
  public String key() {
    return key;
  }

  @JsonProperty("value")
  @Override
  public String value() {
    return value;
  }

  @Override
  public String toString() {
    return "MongoDBOverrideEntry{"
        + "id=" + id + ", "
        + "dataAdapterId=" + dataAdapterId + ", "
        + "mappedDataAdapterId=" + mappedDataAdapterId + ", "
        + "key=" + key + ", "
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any MongoDBOverrideEntry, not only this class, and compares it through the
    // accessors. The two nullable fields are compared null-safely. The other three use equals()
    // directly, because build() guarantees they are non-null.
    if (o instanceof MongoDBOverrideEntry) {
      MongoDBOverrideEntry that = (MongoDBOverrideEntry) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.dataAdapterId.equals(that.dataAdapterId())
          && (this.mappedDataAdapterId == null ? that.mappedDataAdapterId() == null : this.mappedDataAdapterId.equals(that.mappedDataAdapterId()))
          && this.key.equals(that.key())
          && this.value.equals(that.value());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For each field in declaration order, the hash is multiplied by 1000003 and then XORed with
    // the field's hash, with 0 for null. Int overflow simply wraps. Since the order matters, two
    // entries with key and value swapped usually hash differently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= dataAdapterId.hashCode();
    h$ *= 1000003;
    h$ ^= (mappedDataAdapterId == null) ? 0 : mappedDataAdapterId.hashCode();
    h$ *= 1000003;
    h$ ^= key.hashCode();
    h$ *= 1000003;
    h$ ^= value.hashCode();
    return h$;
  }

  /**
   * A mutable builder. A required field that was never set stays null until build() reports it.
   */
  static final class Builder extends MongoDBOverrideEntry.Builder {
    private String id;
    private String dataAdapterId;
    private String mappedDataAdapterId;
    private String key;
    private String value;
    Builder() {
    }
    @Override
    public MongoDBOverrideEntry.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public MongoDBOverrideEntry.Builder dataAdapterId(String dataAdapterId) {
      if (dataAdapterId == null) {
        throw new NullPointerException("Null dataAdapterId");
      }
      this.dataAdapterId = dataAdapterId;
      return this;
    }
    @Override
    public MongoDBOverrideEntry.Builder mappedDataAdapterId(String mappedDataAdapterId) {
      this.mappedDataAdapterId = mappedDataAdapterId;
      return this;
    }
    @Override
    public MongoDBOverrideEntry.Builder key(String key) {
      if (key == null) {
        throw new NullPointerException("Null key");
      }
      this.key = key;
      return this;
    }
    @Override
    public MongoDBOverrideEntry.Builder value(String value) {
      if (value == null) {
        throw new NullPointerException("Null value");
      }
      this.value = value;
      return this;
    }
    @Override
    public MongoDBOverrideEntry build() {
      // Collects every missing name before throwing. For example, with neither key nor value set,
      // the message is "Missing required properties: key value".
      if (this.dataAdapterId == null
          || this.key == null
          || this.value == null) {
        StringBuilder missing = new StringBuilder();
        if (this.dataAdapterId == null) {
          missing.append(" dataAdapterId");
        }
        if (this.key == null) {
          missing.append(" key");
        }
        if (this.value == null) {
          missing.append(" value");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_MongoDBOverrideEntry(
          this.id,
          this.dataAdapterId,
          this.mappedDataAdapterId,
          this.key,
          this.value);
    }
  }

}
