/*
 * Immutable triple of feature name, field name and operation, serialized under snake_case JSON
 * keys. The nested Builder rejects null for each value at the moment it is set, and build()
 * refuses to construct until all three are present. equals and hashCode compare against any
 * FeatureField through its accessors, using the same multiply-and-XOR scheme as
 * DetectorDefinition.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The constructor is private, so every instance comes from Builder.build() with all three strings
 * non-null.
 */
final class AutoValue_FeatureField extends FeatureField {

  private final String featureName;

  private final String fieldName;

  private final String operation;

  private AutoValue_FeatureField(
      String featureName,
      String fieldName,
      String operation) {
    this.featureName = featureName;
    this.fieldName = fieldName;
    this.operation = operation;
  }

  @JsonProperty("feature_name")
  @Override
  public String featureName() {
    return featureName;
  }

  @JsonProperty("field_name")
  @Override
  public String fieldName() {
    return fieldName;
  }

  @JsonProperty("operation")
  @Override
  public String operation() {
    return operation;
  }

  @Override
  public String toString() {
    return "FeatureField{"
        + "featureName=" + featureName + ", "
        + "fieldName=" + fieldName + ", "
        + "operation=" + operation
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matching on the abstract type means any FeatureField subclass with the same three strings
    // compares equal.
    if (o instanceof FeatureField) {
      FeatureField that = (FeatureField) o;
      return this.featureName.equals(that.featureName())
          && this.fieldName.equals(that.fieldName())
          && this.operation.equals(that.operation());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each string's hash is mixed in by multiplying by 1000003 and then XORing; overflow wraps
    // silently.
    int h = 1;
    h *= 1000003;
    h ^= this.featureName.hashCode();
    h *= 1000003;
    h ^= this.fieldName.hashCode();
    h *= 1000003;
    h ^= this.operation.hashCode();
    return h;
  }

  static final class Builder extends FeatureField.Builder {
    private String featureName;
    private String fieldName;
    private String operation;
    Builder() {
    }
    @Override
    public FeatureField.Builder featureName(String featureName) {
      if (featureName == null) {
        throw new NullPointerException("Null featureName");
      }
      this.featureName = featureName;
      return this;
    }
    @Override
    public FeatureField.Builder fieldName(String fieldName) {
      if (fieldName == null) {
        throw new NullPointerException("Null fieldName");
      }
      this.fieldName = fieldName;
      return this;
    }
    @Override
    public FeatureField.Builder operation(String operation) {
      if (operation == null) {
        throw new NullPointerException("Null operation");
      }
      this.operation = operation;
      return this;
    }
    @Override
    public FeatureField build() {
      // If any value was never set, every missing name is collected so that a single exception
      // lists them all, for example "Missing required properties: fieldName operation".
      if (this.featureName == null
          || this.fieldName == null
          || this.operation == null) {
        StringBuilder missing = new StringBuilder();
        if (this.featureName == null) {
          missing.append(" featureName");
        }
        if (this.fieldName == null) {
          missing.append(" fieldName");
        }
        if (this.operation == null) {
          missing.append(" operation");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_FeatureField(
          this.featureName,
          this.fieldName,
          this.operation);
    }
  }

}
