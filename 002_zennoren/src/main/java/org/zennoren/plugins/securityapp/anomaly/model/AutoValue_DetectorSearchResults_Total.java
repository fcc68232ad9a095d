/*
 * Implements DetectorSearchResults.Total as an immutable pair of a required Integer count and a
 * required relation string, named "value" and "relation" in JSON. Both builder setters reject
 * null, and build() refuses to return until both are set. This lets equals, hashCode and toString
 * read the fields without null checks.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_DetectorSearchResults_Total extends DetectorSearchResults.Total {

  private final Integer value;

  private final String relation;

  private AutoValue_DetectorSearchResults_Total(
      Integer value,
      String relation) {
    this.value = value;
    this.relation = relation;
  }

  @JsonProperty("value")
  @Override
  public Integer value() {
    return value;
  }

  @JsonProperty("relation")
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
    if (o instanceof DetectorSearchResults.Total) {
      DetectorSearchResults.Total that = (DetectorSearchResults.Total) o;
      // Both fields must match by equals. The relation comparison is case-sensitive, so "eq" and
      // "EQ" make different totals.
      return this.value.equals(that.value())
          && this.relation.equals(that.relation());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For value 0 the first step gives 1000003 ^ 0 = 1000003. That is then multiplied by 1000003,
    // wrapping in int, and XOR-ed with the relation's hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= value.hashCode();
    h$ *= 1000003;
    h$ ^= relation.hashCode();
    return h$;
  }

  static final class Builder extends DetectorSearchResults.Total.Builder {
    private Integer value;
    private String relation;
    Builder() {
    }
    @Override
    public DetectorSearchResults.Total.Builder value(Integer value) {
      if (value == null) {
        throw new NullPointerException("Null value");
      }
      this.value = value;
      return this;
    }
    @Override
    public DetectorSearchResults.Total.Builder relation(String relation) {
      if (relation == null) {
        throw new NullPointerException("Null relation");
      }
      this.relation = relation;
      return this;
    }
    @Override
    public DetectorSearchResults.Total build() {
      // If only value is missing, the message is "Missing required properties: value".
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
      return new AutoValue_DetectorSearchResults_Total(
          this.value,
          this.relation);
    }
  }

}
