/*
 * Holds one immutable search response bound to the JSON keys took, timed_out, _shards and hits,
 * any of which may be null. The nested Builder stores whatever it is given and build() performs no
 * checks, so an empty builder yields a result with all four fields null. equals and hashCode treat
 * two nulls in the same field as equal, and equals accepts any AnomalySearchResults.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_AnomalySearchResults extends AnomalySearchResults {

  @Nullable
  private final Integer latency;

  @Nullable
  private final Boolean timedout;

  @Nullable
  private final Shards shards;

  @Nullable
  private final SearchHits hits;

  private AutoValue_AnomalySearchResults(
      @Nullable Integer latency,
      @Nullable Boolean timedout,
      @Nullable Shards shards,
      @Nullable SearchHits hits) {
    this.latency = latency;
    this.timedout = timedout;
    this.shards = shards;
    this.hits = hits;
  }

  /**
   * The Java name latency is bound to the JSON key took; renaming the method leaves the key
   * unchanged.
   */
  @Override
  @JsonProperty("took")
  @Nullable
  public Integer latency() {
    return latency;
  }

  @Override
  @JsonProperty("timed_out")
  @Nullable
  public Boolean timedout() {
    return timedout;
  }

  /**
   * The _shards key maps to a Shards value; none of these accessors has an inclusion rule, so
   * whether nulls are written depends on the mapper's defaults.
   */
  @Override
  @JsonProperty("_shards")
  @Nullable
  public Shards shards() {
    return shards;
  }

  @Override
  @JsonProperty("hits")
  @Nullable
  public SearchHits hits() {
    return hits;
  }

  @Override
  public String toString() {
    return "AnomalySearchResults{"
        + "latency=" + latency + ", "
        + "timedout=" + timedout + ", "
        + "shards=" + shards + ", "
        + "hits=" + hits
        + "}";
  }

  /**
   * Every field is nullable, so each comparison first checks for null on this side and then
   * compares with the accessor of the other object.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AnomalySearchResults) {
      AnomalySearchResults that = (AnomalySearchResults) o;
      return (this.latency == null ? that.latency() == null : this.latency.equals(that.latency()))
          && (this.timedout == null ? that.timedout() == null : this.timedout.equals(that.timedout()))
          && (this.shards == null ? that.shards() == null : this.shards.equals(that.shards()))
          && (this.hits == null ? that.hits() == null : this.hits.equals(that.hits()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same fold as equals' field order: multiply by 1000003, then XOR the field's hash, with 0 for
    // null; a result with all fields null still hashes to a fixed value.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (latency == null) ? 0 : latency.hashCode();
    h$ *= 1000003;
    h$ ^= (timedout == null) ? 0 : timedout.hashCode();
    h$ *= 1000003;
    h$ ^= (shards == null) ? 0 : shards.hashCode();
    h$ *= 1000003;
    h$ ^= (hits == null) ? 0 : hits.hashCode();
    return h$;
  }

  /**
   * Setters accept null and overwrite any earlier value; build() does not reset them, so repeated
   * calls produce equal results until a setter changes something.
   */
  static final class Builder extends AnomalySearchResults.Builder {
    private Integer latency;
    private Boolean timedout;
    private Shards shards;
    private SearchHits hits;
    Builder() {
    }
    @Override
    public AnomalySearchResults.Builder latency(@Nullable Integer latency) {
      this.latency = latency;
      return this;
    }
    @Override
    public AnomalySearchResults.Builder timedout(@Nullable Boolean timedout) {
      this.timedout = timedout;
      return this;
    }
    @Override
    public AnomalySearchResults.Builder shards(@Nullable Shards shards) {
      this.shards = shards;
      return this;
    }
    @Override
    public AnomalySearchResults.Builder hits(@Nullable SearchHits hits) {
      this.hits = hits;
      return this;
    }
    /**
     * No required fields, so construction never fails.
     */
    @Override
    public AnomalySearchResults build() {
      return new AutoValue_AnomalySearchResults(
          this.latency,
          this.timedout,
          this.shards,
          this.hits);
    }
  }

}
