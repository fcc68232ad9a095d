/*
 * Holds one hit of an anomaly search response as an immutable value: index, id, version, sequence
 * number, primary term, an optional score and the anomaly source. Values enter only through the
 * nested Builder. Its setters reject null for every field except score, and build() refuses to
 * construct until all six required fields are set. Getters carry Jackson property names that match
 * the underscore-prefixed response keys. equals, hashCode and toString all use the same seven
 * fields, so instances behave consistently as map keys or set members.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_AnomalySearchResults_SearchHit extends AnomalySearchResults.SearchHit {

  private final String index;

  private final String id;

  private final Integer version;

  private final Integer sequenceNumber;

  private final Integer primaryTerm;

  @Nullable
  private final Double score;

  private final AnomalySource source;

  /**
   * Private, so the only way in is Builder.build(), which has already checked the six required
   * values; that is why equals and hashCode below call methods on them without null checks.
   */
  private AutoValue_AnomalySearchResults_SearchHit(
      String index,
      String id,
      Integer version,
      Integer sequenceNumber,
      Integer primaryTerm,
      @Nullable Double score,
      AnomalySource source) {
    this.index = index;
    this.id = id;
    this.version = version;
    this.sequenceNumber = sequenceNumber;
    this.primaryTerm = primaryTerm;
    this.score = score;
    this.source = source;
  }

  /**
   * Jackson takes the key from these annotations, not from the accessor name, so a key such as
   * _seq_no reaches sequenceNumber only through its annotation and renaming a method leaves the
   * JSON key unchanged.
   */
  @JsonProperty(value = "_index")
  @Override
  public String index() {
    return index;
  }

  @JsonProperty(value = "_id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty(value = "_version")
  @Override
  public Integer version() {
    return version;
  }

  @JsonProperty(value = "_seq_no")
  @Override
  public Integer sequenceNumber() {
    return sequenceNumber;
  }

  @JsonProperty(value = "_primary_term")
  @Override
  public Integer primaryTerm() {
    return primaryTerm;
  }

  @JsonProperty(value = "_score")
  @Nullable
  @Override
  public Double score() {
    return score;
  }

  @JsonProperty(value = "_source")
  @Override
  public AnomalySource source() {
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

  /**
   * Accepts any SearchHit implementation and reads the other side through its accessors; score is
   * the only field compared in a null-aware way, because the rest are non-null by construction.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AnomalySearchResults.SearchHit) {
      AnomalySearchResults.SearchHit that = (AnomalySearchResults.SearchHit) o;
      return this.index.equals(that.index())
          && this.id.equals(that.id())
          && this.version.equals(that.version())
          && this.sequenceNumber.equals(that.sequenceNumber())
          && this.primaryTerm.equals(that.primaryTerm())
          && (this.score == null ? that.score() == null : this.score.equals(that.score()))
          && this.source.equals(that.source());
    }
    return false;
  }

  /**
   * Seeds with 1, then for each field multiplies by 1000003 and XORs in that field's hash, letting
   * int overflow wrap; a null score contributes 0. Field order matters, so the same values in
   * another order give a different hash.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.index.hashCode();
    h$ *= 1000003;
    h$ ^= this.id.hashCode();
    h$ *= 1000003;
    h$ ^= this.version.hashCode();
    h$ *= 1000003;
    h$ ^= this.sequenceNumber.hashCode();
    h$ *= 1000003;
    h$ ^= this.primaryTerm.hashCode();
    h$ *= 1000003;
    h$ ^= (this.score == null) ? 0 : this.score.hashCode();
    h$ *= 1000003;
    h$ ^= this.source.hashCode();
    return h$;
  }

  /**
   * Collects values one at a time and resets nothing, so build() can be called repeatedly and each
   * call makes a new instance from the current fields.
   */
  static final class Builder extends AnomalySearchResults.SearchHit.Builder {
    private String index;
    private String id;
    private Integer version;
    private Integer sequenceNumber;
    private Integer primaryTerm;
    private Double score;
    private AnomalySource source;
    Builder() {
    }
    /**
     * Required-field setters fail fast with a NullPointerException naming the field, so a null
     * surfaces at the call rather than later at build().
     */
    @Override
    public AnomalySearchResults.SearchHit.Builder index(String index) {
      if (index == null) {
        throw new NullPointerException("Null index");
      }
      this.index = index;
      return this;
    }
    @Override
    public AnomalySearchResults.SearchHit.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public AnomalySearchResults.SearchHit.Builder version(Integer version) {
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
      return this;
    }
    @Override
    public AnomalySearchResults.SearchHit.Builder sequenceNumber(Integer sequenceNumber) {
      if (sequenceNumber == null) {
        throw new NullPointerException("Null sequenceNumber");
      }
      this.sequenceNumber = sequenceNumber;
      return this;
    }
    @Override
    public AnomalySearchResults.SearchHit.Builder primaryTerm(Integer primaryTerm) {
      if (primaryTerm == null) {
        throw new NullPointerException("Null primaryTerm");
      }
      this.primaryTerm = primaryTerm;
      return this;
    }
    /**
     * Score is optional: null is stored as is and later prints as score=null.
     */
    @Override
    public AnomalySearchResults.SearchHit.Builder score(Double score) {
      this.score = score;
      return this;
    }
    @Override
    public AnomalySearchResults.SearchHit.Builder source(AnomalySource source) {
      if (source == null) {
        throw new NullPointerException("Null source");
      }
      this.source = source;
      return this;
    }
    /**
     * Checks all required fields in one pass and, if any is unset, appends each missing name in
     * declaration order; with only index and source set, the message is "Missing required
     * properties: id version sequenceNumber primaryTerm".
     */
    @Override
    public AnomalySearchResults.SearchHit build() {
      if (this.index == null
          || this.id == null
          || this.version == null
          || this.sequenceNumber == null
          || this.primaryTerm == null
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
        if (this.source == null) {
          missing.append(" source");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AnomalySearchResults_SearchHit(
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
