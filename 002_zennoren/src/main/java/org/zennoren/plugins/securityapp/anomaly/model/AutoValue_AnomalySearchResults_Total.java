/*
 * Immutable pair of a hit count and its relation string. It is built only through the nested
 * Builder, which requires both fields and rejects null for each.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_AnomalySearchResults_Total extends AnomalySearchResults.Total {

  private final Integer value;

  private final String relation;

  private AutoValue_AnomalySearchResults_Total(
      Integer value,
      String relation) {
    this.value = value;
    this.relation = relation;
  }

  @JsonProperty(value = "value")
  @Override
  public Integer value() {
    return value;
  }

  @JsonProperty(value = "relation")
  @Override
  public String relation() {
    return relation;
  }

  @Override
  public String toString() {
    return "Total{"
        + "value=" + value + ", "
        + "relation=" + relation
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AnomalySearchResults.Total) {
      AnomalySearchResults.Total that = (AnomalySearchResults.Total) o;
      // Both fields are non-null by construction, so plain equals is used. value is compared as an
      // Integer object rather than with ==, so counts outside the small-integer cache still match.
      return this.value.equals(that.value())
          && this.relation.equals(that.relation());
    }
    return false;
  }

  /**
   * Worked example for value 5: h$ becomes 1000003, XOR with 5 gives 1000006, and that is
   * multiplied by 1000003 (wrapping on overflow) before the relation's hash is XORed in.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.value.hashCode();
    h$ *= 1000003;
    h$ ^= this.relation.hashCode();
    return h$;
  }

  static final class Builder extends AnomalySearchResults.Total.Builder {
    private Integer value;
    private String relation;
    Builder() {
    }
    @Override
    public AnomalySearchResults.Total.Builder value(Integer value) {
      if (value == null) {
        throw new NullPointerException("Null value");
      }
      this.value = value;
      return this;
    }
    @Override
    public AnomalySearchResults.Total.Builder relation(String relation) {
      if (relation == null) {
        throw new NullPointerException("Null relation");
      }
      this.relation = relation;
      return this;
    }
    /**
     * When both are unset, the message reads "Missing required properties: value relation".
     */
    @Override
    public AnomalySearchResults.Total build() {
      if (this.value == null
          || this.relation == null) {
        StringBuilder missing = new StringBuilder();
        if (this.value == null) {
          missing.append(" value");
        }
        if (this.relation == null) {
          missing.append(" relation");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AnomalySearchResults_Total(
          this.value,
          this.relation);
    }
  }

}
