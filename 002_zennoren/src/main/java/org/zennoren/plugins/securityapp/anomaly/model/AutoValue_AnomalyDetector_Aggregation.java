/*
 * Implements AnomalyDetector.Aggregation as an immutable value of three non-null strings: name,
 * method and field. It provides equals, hashCode and toString based on those values. The private
 * constructor is called only from the nested Builder's build(). The Builder's setters reject null,
 * and build() refuses to return until all three are set, so no field here is ever null.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_AnomalyDetector_Aggregation extends AnomalyDetector.Aggregation {

  private final String name;

  private final String method;

  private final String field;

  private AutoValue_AnomalyDetector_Aggregation(
      String name,
      String method,
      String field) {
    this.name = name;
    this.method = method;
    this.field = field;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("method")
  @Override
  public String method() {
    return method;
  }

  @JsonProperty("field")
  @Override
  public String field() {
    return field;
  }

  @Override
  public String toString() {
    return "Aggregation{"
        + "name=" + name + ", "
        + "method=" + method + ", "
        + "field=" + field
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any Aggregation implementation through its accessors, not only this class,
    // so two implementations holding the same three strings are equal.
    if (o instanceof AnomalyDetector.Aggregation) {
      AnomalyDetector.Aggregation that = (AnomalyDetector.Aggregation) o;
      return this.name.equals(that.name())
          && this.method.equals(that.method())
          && this.field.equals(that.field());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the field hashes in declaration order: h = ((1000003 ^ name) * 1000003 ^ method) *
    // 1000003 ^ field, with int overflow wrapping. Equal values therefore give equal hashes, as
    // equals requires.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= method.hashCode();
    h$ *= 1000003;
    h$ ^= field.hashCode();
    return h$;
  }

  static final class Builder extends AnomalyDetector.Aggregation.Builder {
    private String name;
    private String method;
    private String field;
    Builder() {
    }
    @Override
    public AnomalyDetector.Aggregation.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public AnomalyDetector.Aggregation.Builder method(String method) {
      if (method == null) {
        throw new NullPointerException("Null method");
      }
      this.method = method;
      return this;
    }
    @Override
    public AnomalyDetector.Aggregation.Builder field(String field) {
      if (field == null) {
        throw new NullPointerException("Null field");
      }
      this.field = field;
      return this;
    }
    @Override
    public AnomalyDetector.Aggregation build() {
      // Each missing property adds a space and its name. A builder with only method set fails with
      // "Missing required properties: name field".
      if (this.name == null
          || this.method == null
          || this.field == null) {
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.method == null) {
          missing.append(" method");
        }
        if (this.field == null) {
          missing.append(" field");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AnomalyDetector_Aggregation(
          this.name,
          this.method,
          this.field);
    }
  }

}
