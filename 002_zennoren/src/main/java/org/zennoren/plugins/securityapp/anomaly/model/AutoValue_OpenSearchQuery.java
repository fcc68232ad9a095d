/*
 * Pairs a query type string with an arbitrary criteria object as an immutable value. Both parts
 * are required: the Builder throws NullPointerException on a null argument, and build throws
 * IllegalStateException when either was never set. A built instance therefore always has both
 * values, which equals and hashCode rely on.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

final class AutoValue_OpenSearchQuery extends OpenSearchQuery {

  private final String type;

  private final Object criteria;

  private AutoValue_OpenSearchQuery(
      String type,
      Object criteria) {
    this.type = type;
    this.criteria = criteria;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public Object criteria() {
    return criteria;
  }

  @Override
  public String toString() {
    return "OpenSearchQuery{"
        + "type=" + type + ", "
        + "criteria=" + criteria
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OpenSearchQuery) {
      OpenSearchQuery that = (OpenSearchQuery) o;
      // criteria is typed Object, so equality and the hash depend on its own equals and hashCode.
      // Two Map criteria with the same entries match, but two distinct arrays with the same
      // contents do not.
      return this.type.equals(that.type())
          && this.criteria.equals(that.criteria());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= criteria.hashCode();
    return h$;
  }

  static final class Builder extends OpenSearchQuery.Builder {
    private String type;
    private Object criteria;
    Builder() {
    }
    @Override
    public OpenSearchQuery.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public OpenSearchQuery.Builder criteria(Object criteria) {
      if (criteria == null) {
        throw new NullPointerException("Null criteria");
      }
      this.criteria = criteria;
      return this;
    }
    @Override
    public OpenSearchQuery build() {
      if (this.type == null
          || this.criteria == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        // Unlike the setter checks, this one catches a criteria that was never set at all, as in a
        // builder where only type was called.
        if (this.criteria == null) {
          missing.append(" criteria");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_OpenSearchQuery(
          this.type,
          this.criteria);
    }
  }

}
