/*
 * Immutable implementation of MongoDBDataAdapterStats with a single long count written as
 * "entries_count". The builder keeps one bit recording whether the count was set. build refuses to
 * create stats if the setter was never called, even though zero is a valid count.
 */
package org.zennoren.plugins.lookup.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_MongoDBDataAdapterStats extends MongoDBDataAdapterStats {

  private final long entriesCount;

  private AutoValue_MongoDBDataAdapterStats(
      long entriesCount) {
    this.entriesCount = entriesCount;
  }

  @JsonProperty("entries_count")
  @Override
  public long entriesCount() {
    return entriesCount;
  }

  @Override
  public String toString() {
    return "MongoDBDataAdapterStats{"
        + "entriesCount=" + entriesCount
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MongoDBDataAdapterStats) {
      MongoDBDataAdapterStats that = (MongoDBDataAdapterStats) o;
      return this.entriesCount == that.entriesCount();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the long into an int by XOR-ing its high and low 32 bits, as Long.hashCode does. For
    // example, a count of 5 gives 1000003 ^ 5 = 1000006.
    h$ ^= (int) ((entriesCount >>> 32) ^ entriesCount);
    return h$;
  }

  static final class Builder extends MongoDBDataAdapterStats.Builder {
    private long entriesCount;
    /**
     * Bit 1 records that entriesCount was set, because the default value of 0 cannot show whether
     * a count was given.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public MongoDBDataAdapterStats.Builder entriesCount(long entriesCount) {
      this.entriesCount = entriesCount;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public MongoDBDataAdapterStats build() {
      if (set$0 != 1) {
        String missing = " entriesCount";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_MongoDBDataAdapterStats(
          this.entriesCount);
    }
  }

}
