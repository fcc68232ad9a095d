/*
 * Holds an immutable pair of a field name and a search value, both of which must be non-null. Each
 * Builder setter rejects a null argument at once, and build reports whichever of the two was never
 * set. Every built instance therefore has two non-null strings, which lets equals and hashCode
 * call their methods without null checks.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

final class AutoValue_DetectorWildcardQuery extends DetectorWildcardQuery {

  private final String fieldName;

  private final String searchValue;

  private AutoValue_DetectorWildcardQuery(
      String fieldName,
      String searchValue) {
    this.fieldName = fieldName;
    this.searchValue = searchValue;
  }

  @com.fasterxml.jackson.annotation.JsonIgnoreProperties(value = "field_name")
  @Override
  public String fieldName() {
    return fieldName;
  }

  @com.fasterxml.jackson.annotation.JsonIgnoreProperties(value = "search_value")
  @Override
  public String searchValue() {
    return searchValue;
  }

  @Override
  public String toString() {
    return "DetectorWildcardQuery{"
        + "fieldName=" + fieldName + ", "
        + "searchValue=" + searchValue
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectorWildcardQuery) {
      DetectorWildcardQuery that = (DetectorWildcardQuery) o;
      // Both strings on this side are non-null, so these calls cannot fail here. Another
      // implementation whose accessor returns null would simply compare unequal.
      return this.fieldName.equals(that.fieldName())
          && this.searchValue.equals(that.searchValue());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= fieldName.hashCode();
    h$ *= 1000003;
    h$ ^= searchValue.hashCode();
    return h$;
  }

  static final class Builder extends DetectorWildcardQuery.Builder {
    private String fieldName;
    private String searchValue;
    Builder() {
    }
    @Override
    public DetectorWildcardQuery.Builder fieldName(String fieldName) {
      if (fieldName == null) {
        throw new NullPointerException("Null fieldName");
      }
      this.fieldName = fieldName;
      return this;
    }
    @Override
    public DetectorWildcardQuery.Builder searchValue(String searchValue) {
      if (searchValue == null) {
        throw new NullPointerException("Null searchValue");
      }
      this.searchValue = searchValue;
      return this;
    }
    @Override
    public DetectorWildcardQuery build() {
      // Collects the names of all unset properties before throwing. A builder with neither value
      // set fails with "Missing required properties: fieldName searchValue" rather than naming
      // only the first one.
      if (this.fieldName == null
          || this.searchValue == null) {
        StringBuilder missing = new StringBuilder();
        if (this.fieldName == null) {
          missing.append(" fieldName");
        }
        if (this.searchValue == null) {
          missing.append(" searchValue");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DetectorWildcardQuery(
          this.fieldName,
          this.searchValue);
    }
  }

}
