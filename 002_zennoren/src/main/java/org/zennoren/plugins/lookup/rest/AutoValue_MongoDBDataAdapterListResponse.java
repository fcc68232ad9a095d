/*
 * Immutable value holding a list of data adapter entries and a count, built only through its
 * nested builder, which refuses to build until both values have been supplied. The builder records
 * "entries unset" as null but records "count unset" in a bit flag, because an int has no null.
 * Equality and hashing use both values. toBuilder starts from an existing instance with both
 * marked present, so an unmodified copy builds at once.
 */
package org.zennoren.plugins.lookup.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.zennoren.plugins.lookup.dto.MongoDBDataAdapterEntry;

final class AutoValue_MongoDBDataAdapterListResponse extends MongoDBDataAdapterListResponse {

  private final List<MongoDBDataAdapterEntry> entries;

  private final int count;

  private AutoValue_MongoDBDataAdapterListResponse(
      List<MongoDBDataAdapterEntry> entries,
      int count) {
    this.entries = entries;
    this.count = count;
  }

  @JsonProperty("entries")
  @Override
  public List<MongoDBDataAdapterEntry> entries() {
    return entries;
  }

  @JsonProperty("count")
  @Override
  public int count() {
    return count;
  }

  @Override
  public String toString() {
    return "MongoDBDataAdapterListResponse{"
        + "entries=" + entries + ", "
        + "count=" + count
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any instance of the abstract type is accepted, and its values are read through the accessors
    // rather than the fields.
    if (o instanceof MongoDBDataAdapterListResponse) {
      MongoDBDataAdapterListResponse that = (MongoDBDataAdapterListResponse) o;
      return this.entries.equals(that.entries())
          && this.count == that.count();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The result is ((1 * 1000003) ^ entries.hashCode()) * 1000003 ^ count, so it depends on
    // exactly the two values equals compares.
    int h = 1;
    h *= 1000003;
    h ^= entries.hashCode();
    h *= 1000003;
    h ^= count;
    return h;
  }

  @Override
  public MongoDBDataAdapterListResponse.Builder toBuilder() {
    return new AutoValue_MongoDBDataAdapterListResponse.Builder(this);
  }

  static final class Builder extends MongoDBDataAdapterListResponse.Builder {
    private List<MongoDBDataAdapterEntry> entries;
    private int count;
    /**
     * Bit 0 is set once count has been given; without it an explicit count of 0 could not be told
     * apart from a count that was never set.
     */
    private byte set$0;
    Builder() {
    }
    private Builder(MongoDBDataAdapterListResponse source) {
      this.entries = source.entries();
      this.count = source.count();
      // A copied source already has both values, so count is marked as set.
      set$0 = 1;
    }
    @Override
    public MongoDBDataAdapterListResponse.Builder entries(List<MongoDBDataAdapterEntry> entries) {
      // Null is rejected here, so a null entries at build time can only mean the setter was never
      // called.
      if (entries == null) {
        throw new NullPointerException("Null entries");
      }
      this.entries = entries;
      return this;
    }
    @Override
    public MongoDBDataAdapterListResponse.Builder count(int count) {
      this.count = count;
      set$0 |= 1;
      return this;
    }
    @Override
    public MongoDBDataAdapterListResponse build() {
      // For example, if entries was set but count was not, set$0 is 0 and the exception message
      // reads "Missing required properties: count".
      if (set$0 != 1 || this.entries == null) {
        StringBuilder missing = new StringBuilder();
        if (this.entries == null) {
          missing.append(" entries");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" count");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_MongoDBDataAdapterListResponse(
          this.entries,
          this.count);
    }
  }

}
