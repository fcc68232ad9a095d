/*
 * Implements AnomalySource.Entity as an immutable name/value pair, where the value may be any
 * non-null Object. The nested Builder rejects null in both setters, and build() names any property
 * never set. Because of this, equals and hashCode call methods on both fields without null checks.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_AnomalySource_Entity extends AnomalySource.Entity {

  private final String name;

  private final Object value;

  private AutoValue_AnomalySource_Entity(
      String name,
      Object value) {
    this.name = name;
    this.value = value;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("value")
  @Override
  public Object value() {
    return value;
  }

  /**
   * Uses the value's own toString, so a string value "web-1" appears as Entity{name=host,
   * value=web-1}.
   */
  @Override
  public String toString() {
    return "Entity{"
        + "name=" + name + ", "
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Value comparison relies on the stored object's own equals. An Integer 5 and a Long 5 make
    // different entities even under the same name.
    if (o instanceof AnomalySource.Entity) {
      AnomalySource.Entity that = (AnomalySource.Entity) o;
      return this.name.equals(that.name())
          && this.value.equals(that.value());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= value.hashCode();
    return h$;
  }

  static final class Builder extends AnomalySource.Entity.Builder {
    private String name;
    private Object value;
    Builder() {
    }
    @Override
    public AnomalySource.Entity.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public AnomalySource.Entity.Builder value(Object value) {
      if (value == null) {
        throw new NullPointerException("Null value");
      }
      this.value = value;
      return this;
    }
    @Override
    public AnomalySource.Entity build() {
      // With neither property set, the exception message reads "Missing required properties: name
      // value".
      if (this.name == null
          || this.value == null) {
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.value == null) {
          missing.append(" value");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AnomalySource_Entity(
          this.name,
          this.value);
    }
  }

}
