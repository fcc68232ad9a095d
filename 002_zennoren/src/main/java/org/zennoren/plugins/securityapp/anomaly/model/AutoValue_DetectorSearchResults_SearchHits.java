/*
 * Implements DetectorSearchResults.SearchHits as an immutable value holding a total, an optional
 * maximum score and a list of SearchHit entries, under "total", "max_score" and "hits". total and
 * hits are required: their setters throw NullPointerException on null, and build() throws
 * IllegalStateException naming whichever was never set. maxScore may stay null. An empty hits list
 * passes these checks, since only null is rejected.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;

final class AutoValue_DetectorSearchResults_SearchHits extends DetectorSearchResults.SearchHits {

  private final DetectorSearchResults.Total total;

  @Nullable
  private final Double maxScore;

  /**
   * The list is stored as passed, with no copy made here, so later changes by whoever holds it
   * show through hits().
   */
  private final List<SearchHit> hits;

  private AutoValue_DetectorSearchResults_SearchHits(
      DetectorSearchResults.Total total,
      @Nullable Double maxScore,
      List<SearchHit> hits) {
    this.total = total;
    this.maxScore = maxScore;
    this.hits = hits;
  }

  @JsonProperty("total")
  @Override
  public DetectorSearchResults.Total total() {
    return total;
  }

  @JsonProperty("max_score")
  @Nullable
  @Override
  public Double maxScore() {
    return maxScore;
  }

  @JsonProperty("hits")
  @Override
  public List<SearchHit> hits() {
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
    if (o instanceof DetectorSearchResults.SearchHits) {
      DetectorSearchResults.SearchHits that = (DetectorSearchResults.SearchHits) o;
      // maxScore is compared with Double.equals, under which 0.0 and -0.0 differ and NaN equals
      // NaN. Hit lists compare in order through List.equals.
      return this.total.equals(that.total())
          && (this.maxScore == null ? that.maxScore() == null : this.maxScore.equals(that.maxScore()))
          && this.hits.equals(that.hits());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= total.hashCode();
    h$ *= 1000003;
    h$ ^= (maxScore == null) ? 0 : maxScore.hashCode();
    h$ *= 1000003;
    h$ ^= hits.hashCode();
    return h$;
  }

  static final class Builder extends DetectorSearchResults.SearchHits.Builder {
    private DetectorSearchResults.Total total;
    private Double maxScore;
    private List<SearchHit> hits;
    Builder() {
    }
    @Override
    public DetectorSearchResults.SearchHits.Builder total(DetectorSearchResults.Total total) {
      if (total == null) {
        throw new NullPointerException("Null total");
      }
      this.total = total;
      return this;
    }
    @Override
    public DetectorSearchResults.SearchHits.Builder maxScore(Double maxScore) {
      this.maxScore = maxScore;
      return this;
    }
    @Override
    public DetectorSearchResults.SearchHits.Builder hits(List<SearchHit> hits) {
      if (hits == null) {
        throw new NullPointerException("Null hits");
      }
      this.hits = hits;
      return this;
    }
    @Override
    public DetectorSearchResults.SearchHits build() {
      // With neither total nor hits set, the message is "Missing required properties: total hits".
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
      return new AutoValue_DetectorSearchResults_SearchHits(
          this.total,
          this.maxScore,
          this.hits);
    }
  }

}
