/*
 * Implements DetectorSearchResults as an immutable value of four optional parts: latency, a
 * timed-out flag, a Shards value and the hits. They are named in JSON as "took", "timed_out",
 * "_shards" and "hits". Every property is nullable, so the nested Builder has no checks, and
 * build() succeeds even on a fresh builder. In that case every accessor returns null, so callers
 * must check each part before use.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

final class AutoValue_DetectorSearchResults extends DetectorSearchResults {

  @Nullable
  private final Integer latency;

  @Nullable
  private final Boolean timedout;

  @Nullable
  private final Shards shards;

  @Nullable
  private final DetectorSearchResults.SearchHits hits;

  private AutoValue_DetectorSearchResults(
      @Nullable Integer latency,
      @Nullable Boolean timedout,
      @Nullable Shards shards,
      @Nullable DetectorSearchResults.SearchHits hits) {
    this.latency = latency;
    this.timedout = timedout;
    this.shards = shards;
    this.hits = hits;
  }

  @JsonProperty("took")
  @Nullable
  @Override
  public Integer latency() {
    return latency;
  }

  @JsonProperty("timed_out")
  @Nullable
  @Override
  public Boolean timedout() {
    return timedout;
  }

  @JsonProperty("_shards")
  @Nullable
  @Override
  public Shards shards() {
    return shards;
  }

  @JsonProperty("hits")
  @Nullable
  @Override
  public DetectorSearchResults.SearchHits hits() {
    return hits;
  }

  @Override
  public String toString() {
    return "DetectorSearchResults{"
        + "latency=" + latency + ", "
        + "timedout=" + timedout + ", "
        + "shards=" + shards + ", "
        + "hits=" + hits
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectorSearchResults) {
      DetectorSearchResults that = (DetectorSearchResults) o;
      // Each of the four comparisons is null-aware. Two all-null results are equal, while a result
      // with latency 0 differs from one with latency null.
      return (this.latency == null ? that.latency() == null : this.latency.equals(that.latency()))
          && (this.timedout == null ? that.timedout() == null : this.timedout.equals(that.timedout()))
          && (this.shards == null ? that.shards() == null : this.shards.equals(that.shards()))
          && (this.hits == null ? that.hits() == null : this.hits.equals(that.hits()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Each null property adds 0. An all-null value therefore hashes to the int-wrapped product of
    // four factors of 1000003.
    h$ ^= (latency == null) ? 0 : latency.hashCode();
    h$ *= 1000003;
    h$ ^= (timedout == null) ? 0 : timedout.hashCode();
    h$ *= 1000003;
    h$ ^= (shards == null) ? 0 : shards.hashCode();
    h$ *= 1000003;
    h$ ^= (hits == null) ? 0 : hits.hashCode();
    return h$;
  }

  static final class Builder extends DetectorSearchResults.Builder {
    private Integer latency;
    private Boolean timedout;
    private Shards shards;
    private DetectorSearchResults.SearchHits hits;
    Builder() {
    }
    @Override
    public DetectorSearchResults.Builder latency(Integer latency) {
      this.latency = latency;
      return this;
    }
    @Override
    public DetectorSearchResults.Builder timedout(Boolean timedout) {
      this.timedout = timedout;
      return this;
    }
    @Override
    public DetectorSearchResults.Builder shards(Shards shards) {
      this.shards = shards;
      return this;
    }
    @Override
    public DetectorSearchResults.Builder hits(DetectorSearchResults.SearchHits hits) {
      this.hits = hits;
      return this;
    }
    /**
     * There are no required properties, so build() never throws and passes on whatever was set,
     * including nulls.
     */
    @Override
    public DetectorSearchResults build() {
      return new AutoValue_DetectorSearchResults(
          this.latency,
          this.timedout,
          this.shards,
          this.hits);
    }
  }

}
