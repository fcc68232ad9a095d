package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_LogSource extends LogSource {

  @Nullable
  private final String category;

  @Nullable
  private final String product;

  @Nullable
  private final String service;

  @Nullable
  private final String definition;

  private AutoValue_LogSource(
      @Nullable String category,
      @Nullable String product,
      @Nullable String service,
      @Nullable String definition) {
    this.category = category;
    this.product = product;
    this.service = service;
    this.definition = definition;
  }

  @JsonProperty("category")
  @Nullable
  @Override
  public String category() {
    return category;
  }

  @JsonProperty("product")
  @Nullable
  @Override
  public String product() {
    return product;
  }

  @JsonProperty("service")
  @Nullable
  @Override
  public String service() {
    return service;
  }

  @JsonProperty("definition")
  @Nullable
  @Override
  public String definition() {
    return definition;
  }

  @Override
  public String toString() {
    return "LogSource{"
        + "category=" + category + ", "
        + "product=" + product + ", "
        + "service=" + service + ", "
        + "definition=" + definition
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LogSource) {
      LogSource that = (LogSource) o;
      return (this.category == null ? that.category() == null : this.category.equals(that.category()))
          && (this.product == null ? that.product() == null : this.product.equals(that.product()))
          && (this.service == null ? that.service() == null : this.service.equals(that.service()))
          && (this.definition == null ? that.definition() == null : this.definition.equals(that.definition()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (category == null) ? 0 : category.hashCode();
    h$ *= 1000003;
    h$ ^= (product == null) ? 0 : product.hashCode();
    h$ *= 1000003;
    h$ ^= (service == null) ? 0 : service.hashCode();
    h$ *= 1000003;
    h$ ^= (definition == null) ? 0 : definition.hashCode();
    return h$;
  }

  static final class Builder extends LogSource.Builder {
    private String category;
    private String product;
    private String service;
    private String definition;
    Builder() {
    }
    @Override
    public LogSource.Builder category(String category) {
      this.category = category;
      return this;
    }
    @Override
    public LogSource.Builder product(String product) {
      this.product = product;
      return this;
    }
    @Override
    public LogSource.Builder service(String service) {
      this.service = service;
      return this;
    }
    @Override
    public LogSource.Builder definition(String definition) {
      this.definition = definition;
      return this;
    }
    @Override
    public LogSource build() {
      return new AutoValue_LogSource(
          this.category,
          this.product,
          this.service,
          this.definition);
    }
  }

}
