/*
 * Holds the shard counts of a reply under the JSON keys "total", "successful", "skipped" and
 * "failed". Three of the counts are required, while the skipped count may be null. The Builder
 * therefore checks for null only in the three required setters and in build, and equals and
 * hashCode give the skipped field a null-safe branch. Every built instance has non-null total,
 * successful and failed counts.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import javax.annotation.Nullable;

final class AutoValue_Shards extends Shards {

  private final Integer total;

  private final Integer successfulCount;

  /**
   * The only optional count. If skippedCount is never called on the Builder, build still succeeds
   * and this stays null.
   */
  private final @Nullable Integer skippedCount;

  private final Integer failedCount;

  private AutoValue_Shards(
      Integer total,
      Integer successfulCount,
      @Nullable Integer skippedCount,
      Integer failedCount) {
    this.total = total;
    this.successfulCount = successfulCount;
    this.skippedCount = skippedCount;
    this.failedCount = failedCount;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "total")
  @Override
  public Integer total() {
    return total;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "successful")
  @Override
  public Integer successfulCount() {
    return successfulCount;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "skipped")
  @Override
  public @Nullable Integer skippedCount() {
    return skippedCount;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "failed")
  @Override
  public Integer failedCount() {
    return failedCount;
  }

  @Override
  public String toString() {
    return "Shards{"
        + "total=" + total + ", "
        + "successfulCount=" + successfulCount + ", "
        + "skippedCount=" + skippedCount + ", "
        + "failedCount=" + failedCount
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Shards) {
      Shards that = (Shards) o;
      // Skipped counts match when both are null or when their values are equal, so a null count
      // and a count of 0 are unequal.
      return this.total.equals(that.total())
          && this.successfulCount.equals(that.successfulCount())
          && (this.skippedCount == null ? that.skippedCount() == null : this.skippedCount.equals(that.skippedCount()))
          && this.failedCount.equals(that.failedCount());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= total.hashCode();
    h$ *= 1000003;
    h$ ^= successfulCount.hashCode();
    h$ *= 1000003;
    // A null skipped count adds 0 to the hash. Integer 0 also hashes to 0, so null and 0 collide
    // here even though equals tells them apart, which is allowed for hash codes.
    h$ ^= (skippedCount == null) ? 0 : skippedCount.hashCode();
    h$ *= 1000003;
    h$ ^= failedCount.hashCode();
    return h$;
  }

  static final class Builder extends Shards.Builder {
    private Integer total;
    private Integer successfulCount;
    private Integer skippedCount;
    private Integer failedCount;
    Builder() {
    }
    @Override
    public Shards.Builder total(Integer total) {
      if (total == null) {
        throw new NullPointerException("Null total");
      }
      this.total = total;
      return this;
    }
    @Override
    public Shards.Builder successfulCount(Integer successfulCount) {
      if (successfulCount == null) {
        throw new NullPointerException("Null successfulCount");
      }
      this.successfulCount = successfulCount;
      return this;
    }
    @Override
    public Shards.Builder skippedCount(@Nullable Integer skippedCount) {
      this.skippedCount = skippedCount;
      return this;
    }
    @Override
    public Shards.Builder failedCount(Integer failedCount) {
      if (failedCount == null) {
        throw new NullPointerException("Null failedCount");
      }
      this.failedCount = failedCount;
      return this;
    }
    @Override
    public Shards build() {
      // For example, a builder given only total fails with "Missing required properties:
      // successfulCount failedCount". skippedCount never appears in this message.
      if (this.total == null
          || this.successfulCount == null
          || this.failedCount == null) {
        StringBuilder missing = new StringBuilder();
        if (this.total == null) {
          missing.append(" total");
        }
        if (this.successfulCount == null) {
          missing.append(" successfulCount");
        }
        if (this.failedCount == null) {
          missing.append(" failedCount");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Shards(
          this.total,
          this.successfulCount,
          this.skippedCount,
          this.failedCount);
    }
  }

}
