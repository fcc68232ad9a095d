package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Set;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_DetectionSearch extends DetectionSearch {

  private final DetectionSearch.Type type;

  private final Set<SearchIdentifier> searches;

  private AutoValue_DetectionSearch(
      DetectionSearch.Type type,
      Set<SearchIdentifier> searches) {
    this.type = type;
    this.searches = searches;
  }

  @JsonProperty("data_type")
  @Override
  public DetectionSearch.Type type() {
    return type;
  }

  @JsonProperty("searches")
  @Override
  public Set<SearchIdentifier> searches() {
    return searches;
  }

  @Override
  public String toString() {
    return "DetectionSearch{"
        + "type=" + type + ", "
        + "searches=" + searches
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectionSearch) {
      DetectionSearch that = (DetectionSearch) o;
      return this.type.equals(that.type())
          && this.searches.equals(that.searches());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= searches.hashCode();
    return h$;
  }

  @Override
  public DetectionSearch.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends DetectionSearch.Builder {
    private DetectionSearch.Type type;
    private Set<SearchIdentifier> searches;
    Builder() {
    }
    private Builder(DetectionSearch source) {
      this.type = source.type();
      this.searches = source.searches();
    }
    @Override
    public DetectionSearch.Builder type(DetectionSearch.Type type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public DetectionSearch.Builder searches(Set<SearchIdentifier> searches) {
      if (searches == null) {
        throw new NullPointerException("Null searches");
      }
      this.searches = searches;
      return this;
    }
    @Override
    public DetectionSearch build() {
      if (this.type == null
          || this.searches == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.searches == null) {
          missing.append(" searches");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DetectionSearch(
          this.type,
          this.searches);
    }
  }

}
