package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import java.util.List;
import javax.annotation.Nullable;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_SearchIdentifier extends SearchIdentifier {

  private final String field;

  @Nullable
  private final List<String> modifiers;

  private final JsonNode values;

  private AutoValue_SearchIdentifier(
      String field,
      @Nullable List<String> modifiers,
      JsonNode values) {
    this.field = field;
    this.modifiers = modifiers;
    this.values = values;
  }

  @JsonProperty("field")
  @Override
  public String field() {
    return field;
  }

  @JsonProperty("modifiers")
  @Nullable
  @Override
  public List<String> modifiers() {
    return modifiers;
  }

  @JsonProperty("values")
  @Override
  public JsonNode values() {
    return values;
  }

  @Override
  public String toString() {
    return "SearchIdentifier{"
        + "field=" + field + ", "
        + "modifiers=" + modifiers + ", "
        + "values=" + values
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SearchIdentifier) {
      SearchIdentifier that = (SearchIdentifier) o;
      return this.field.equals(that.field())
          && (this.modifiers == null ? that.modifiers() == null : this.modifiers.equals(that.modifiers()))
          && this.values.equals(that.values());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= field.hashCode();
    h$ *= 1000003;
    h$ ^= (modifiers == null) ? 0 : modifiers.hashCode();
    h$ *= 1000003;
    h$ ^= values.hashCode();
    return h$;
  }

  @Override
  public SearchIdentifier.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends SearchIdentifier.Builder {
    private String field;
    private List<String> modifiers;
    private JsonNode values;
    Builder() {
    }
    private Builder(SearchIdentifier source) {
      this.field = source.field();
      this.modifiers = source.modifiers();
      this.values = source.values();
    }
    @Override
    public SearchIdentifier.Builder field(String field) {
      if (field == null) {
        throw new NullPointerException("Null field");
      }
      this.field = field;
      return this;
    }
    @Override
    public SearchIdentifier.Builder modifiers(List<String> modifiers) {
      this.modifiers = modifiers;
      return this;
    }
    @Override
    public SearchIdentifier.Builder values(JsonNode values) {
      if (values == null) {
        throw new NullPointerException("Null values");
      }
      this.values = values;
      return this;
    }
    @Override
    public SearchIdentifier build() {
      if (this.field == null
          || this.values == null) {
        StringBuilder missing = new StringBuilder();
        if (this.field == null) {
          missing.append(" field");
        }
        if (this.values == null) {
          missing.append(" values");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SearchIdentifier(
          this.field,
          this.modifiers,
          this.values);
    }
  }

}
