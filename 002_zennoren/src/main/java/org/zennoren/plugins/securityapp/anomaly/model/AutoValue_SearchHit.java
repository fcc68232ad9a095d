/*
 * Represents one search hit whose source is an AnomalyDetector, as an immutable value. Its
 * accessors map to the keys "_index", "_id", "_version", "_seq_no", "_primary_term", "_score" and
 * "_source". All seven values must be non-null: each Builder setter throws NullPointerException on
 * null, and build throws IllegalStateException naming every unset value. Because of that
 * guarantee, equals, hashCode and toString use the fields directly without null checks.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

final class AutoValue_SearchHit extends SearchHit {

  private final String index;

  private final String id;

  private final Integer version;

  private final Integer sequenceNumber;

  private final Integer primaryTerm;

  private final Double score;

  private final AnomalyDetector source;

  /**
   * Reached only from Builder.build after its null checks, so it stores the arguments as given.
   */
  private AutoValue_SearchHit(
      String index,
      String id,
      Integer version,
      Integer sequenceNumber,
      Integer primaryTerm,
      Double score,
      AnomalyDetector source) {
    this.index = index;
    this.id = id;
    this.version = version;
    this.sequenceNumber = sequenceNumber;
    this.primaryTerm = primaryTerm;
    this.score = score;
    this.source = source;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "_index")
  @Override
  public String index() {
    return index;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "_id")
  @Override
  public String id() {
    return id;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "_version")
  @Override
  public Integer version() {
    return version;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "_seq_no")
  @Override
  public Integer sequenceNumber() {
    return sequenceNumber;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "_primary_term")
  @Override
  public Integer primaryTerm() {
    return primaryTerm;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "_score")
  @Override
  public Double score() {
    return score;
  }

  @com.fasterxml.jackson.annotation.JsonProperty(value = "_source")
  @Override
  public AnomalyDetector source() {
    return source;
  }

  @Override
  public String toString() {
    return "SearchHit{"
        + "index=" + index + ", "
        + "id=" + id + ", "
        + "version=" + version + ", "
        + "sequenceNumber=" + sequenceNumber + ", "
        + "primaryTerm=" + primaryTerm + ", "
        + "score=" + score + ", "
        + "source=" + source
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SearchHit) {
      SearchHit that = (SearchHit) o;
      // Reads the other side through its accessors, so any SearchHit can match. The Integer values
      // compare by value, so two separately boxed 5s are equal. score uses Double.equals, so NaN
      // scores match each other while 0.0 and -0.0 do not. The source match depends on
      // AnomalyDetector's own equals.
      return this.index.equals(that.index())
          && this.id.equals(that.id())
          && this.version.equals(that.version())
          && this.sequenceNumber.equals(that.sequenceNumber())
          && this.primaryTerm.equals(that.primaryTerm())
          && this.score.equals(that.score())
          && this.source.equals(that.source());
    }
    return false;
  }

  /**
   * Uses the same multiply-by-1000003-then-XOR folding in field order as equals reads them, so
   * equal hits get equal hashes. The Double score hashes by its bit pattern, which agrees with
   * Double.equals.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= index.hashCode();
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    h$ *= 1000003;
    h$ ^= sequenceNumber.hashCode();
    h$ *= 1000003;
    h$ ^= primaryTerm.hashCode();
    h$ *= 1000003;
    h$ ^= score.hashCode();
    h$ *= 1000003;
    h$ ^= source.hashCode();
    return h$;
  }

  /**
   * Fields stay null until their setter is called. Each setter checks its argument at once, so a
   * null is caught where it was passed rather than at build time.
   */
  static final class Builder extends SearchHit.Builder {
    private String index;
    private String id;
    private Integer version;
    private Integer sequenceNumber;
    private Integer primaryTerm;
    private Double score;
    private AnomalyDetector source;
    Builder() {
    }
    @Override
    public SearchHit.Builder index(String index) {
      if (index == null) {
        throw new NullPointerException("Null index");
      }
      this.index = index;
      return this;
    }
    @Override
    public SearchHit.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public SearchHit.Builder version(Integer version) {
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
      return this;
    }
    @Override
    public SearchHit.Builder sequenceNumber(Integer sequenceNumber) {
      if (sequenceNumber == null) {
        throw new NullPointerException("Null sequenceNumber");
      }
      this.sequenceNumber = sequenceNumber;
      return this;
    }
    @Override
    public SearchHit.Builder primaryTerm(Integer primaryTerm) {
      if (primaryTerm == null) {
        throw new NullPointerException("Null primaryTerm");
      }
      this.primaryTerm = primaryTerm;
      return this;
    }
    @Override
    public SearchHit.Builder score(Double score) {
      if (score == null) {
        throw new NullPointerException("Null score");
      }
      this.score = score;
      return this;
    }
    @Override
    public SearchHit.Builder source(AnomalyDetector source) {
      if (source == null) {
        throw new NullPointerException("Null source");
      }
      this.source = source;
      return this;
    }
    @Override
    public SearchHit build() {
      // Checks all seven fields before building and lists every missing one in field order. A
      // builder with only index and id set fails with "Missing required properties: version
      // sequenceNumber primaryTerm score source".
      if (this.index == null
          || this.id == null
          || this.version == null
          || this.sequenceNumber == null
          || this.primaryTerm == null
          || this.score == null
          || this.source == null) {
        StringBuilder missing = new StringBuilder();
        if (this.index == null) {
          missing.append(" index");
        }
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.version == null) {
          missing.append(" version");
        }
        if (this.sequenceNumber == null) {
          missing.append(" sequenceNumber");
        }
        if (this.primaryTerm == null) {
          missing.append(" primaryTerm");
        }
        if (this.score == null) {
          missing.append(" score");
        }
        if (this.source == null) {
          missing.append(" source");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SearchHit(
          this.index,
          this.id,
          this.version,
          this.sequenceNumber,
          this.primaryTerm,
          this.score,
          this.source);
    }
  }

}
