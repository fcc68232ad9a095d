/*
 * Wraps the hits section of an anomaly search response: a required Total, an optional maximum
 * score and a required set of SearchHit values. Instances come only from the nested Builder, which
 * rejects a null total or hits. If either is absent, build() throws an IllegalStateException that
 * lists it. Equality and hashing combine all three fields, and set equality ignores element order.
 * Two results therefore match when their totals, max scores and hit sets are equal, whatever order
 * the hits are in.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

import javax.annotation.Nullable;

final class AutoValue_AnomalySearchResults_SearchHits extends AnomalySearchResults.SearchHits {

  private final AnomalySearchResults.Total total;

  @Nullable
  private final Double maxScore;

  /**
   * Stored as given, without a copy, so equals and hashCode reflect whatever the set holds when
   * they are called; an empty set is accepted.
   */
  private final Set<AnomalySearchResults.SearchHit> hits;

  private AutoValue_AnomalySearchResults_SearchHits(
      AnomalySearchResults.Total total,
      @Nullable Double maxScore,
      Set<AnomalySearchResults.SearchHit> hits) {
    this.total = total;
    this.maxScore = maxScore;
    this.hits = hits;
  }

  @JsonProperty(value = "total")
  @Override
  public AnomalySearchResults.Total total() {
    return total;
  }

  @JsonProperty(value = "max_score")
  @Nullable
  @Override
  public Double maxScore() {
    return maxScore;
  }

  @JsonProperty(value = "hits")
  @Override
  public Set<AnomalySearchResults.SearchHit> hits() {
    return hits;
  }

  @Override
  public String toString() {
    return "SearchHits{"
        + "total=" + total + ", "
        + "maxScore=" + maxScore + ", "
        + "hits=" + hits
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AnomalySearchResults.SearchHits) {
      AnomalySearchResults.SearchHits that = (AnomalySearchResults.SearchHits) o;
      // A null maxScore on both sides counts as equal; total and hits need no null check because
      // the builder guarantees them.
      return this.total.equals(that.total())
          && (this.maxScore == null ? that.maxScore() == null : this.maxScore.equals(that.maxScore()))
          && this.hits.equals(that.hits());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-by-1000003-then-XOR scheme as the other value types; a null maxScore XORs in
    // 0, so for that step only the multiply changes h$.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.total.hashCode();
    h$ *= 1000003;
    h$ ^= (this.maxScore == null) ? 0 : this.maxScore.hashCode();
    h$ *= 1000003;
    h$ ^= this.hits.hashCode();
    return h$;
  }

  /**
   * maxScore may stay unset, in which case build() passes null and the max_score accessor returns
   * null.
   */
  static final class Builder extends AnomalySearchResults.SearchHits.Builder {
    private AnomalySearchResults.Total total;
    private Double maxScore;
    private Set<AnomalySearchResults.SearchHit> hits;
    Builder() {
    }
    @Override
    public AnomalySearchResults.SearchHits.Builder total(AnomalySearchResults.Total total) {
      if (total == null) {
        throw new NullPointerException("Null total");
      }
      this.total = total;
      return this;
    }
    @Override
    public AnomalySearchResults.SearchHits.Builder maxScore(Double maxScore) {
      this.maxScore = maxScore;
      return this;
    }
    @Override
    public AnomalySearchResults.SearchHits.Builder hits(Set<AnomalySearchResults.SearchHit> hits) {
      if (hits == null) {
        throw new NullPointerException("Null hits");
      }
      this.hits = hits;
      return this;
    }
    @Override
    public AnomalySearchResults.SearchHits build() {
      if (this.total == null
          || this.hits == null) {
        StringBuilder missing = new StringBuilder();
        if (this.total == null) {
          missing.append(" total");
        }
        if (this.hits == null) {
          missing.append(" hits");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AnomalySearchResults_SearchHits(
          this.total,
          this.maxScore,
          this.hits);
    }
  }

}
