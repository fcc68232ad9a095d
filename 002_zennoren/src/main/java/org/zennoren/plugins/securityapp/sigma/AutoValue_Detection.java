package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_Detection extends Detection {

  private final List<String> condition;

  @Nullable
  private final String timeframe;

  private final Map<String, DetectionSearch> searches;

  private AutoValue_Detection(
      List<String> condition,
      @Nullable String timeframe,
      Map<String, DetectionSearch> searches) {
    this.condition = condition;
    this.timeframe = timeframe;
    this.searches = searches;
  }

  @JsonProperty("condition")
  @Override
  public List<String> condition() {
    return condition;
  }

  @JsonProperty("timeframe")
  @Nullable
  @Override
  public String timeframe() {
    return timeframe;
  }

  @JsonProperty("searches")
  @Override
  public Map<String, DetectionSearch> searches() {
    return searches;
  }

  @Override
  public String toString() {
    return "Detection{"
        + "condition=" + condition + ", "
        + "timeframe=" + timeframe + ", "
        + "searches=" + searches
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Detection) {
      Detection that = (Detection) o;
      return this.condition.equals(that.condition())
          && (this.timeframe == null ? that.timeframe() == null : this.timeframe.equals(that.timeframe()))
          && this.searches.equals(that.searches());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= condition.hashCode();
    h$ *= 1000003;
    h$ ^= (timeframe == null) ? 0 : timeframe.hashCode();
    h$ *= 1000003;
    h$ ^= searches.hashCode();
    return h$;
  }

  @Override
  public Detection.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends Detection.Builder {
    private List<String> condition;
    private String timeframe;
    private Map<String, DetectionSearch> searches;
    Builder() {
    }
    private Builder(Detection source) {
      this.condition = source.condition();
      this.timeframe = source.timeframe();
      this.searches = source.searches();
    }
    @Override
    public Detection.Builder condition(List<String> condition) {
      if (condition == null) {
        throw new NullPointerException("Null condition");
      }
      this.condition = condition;
      return this;
    }
    @Override
    public Detection.Builder timeframe(String timeframe) {
      this.timeframe = timeframe;
      return this;
    }
    @Override
    public Detection.Builder searches(Map<String, DetectionSearch> searches) {
      if (searches == null) {
        throw new NullPointerException("Null searches");
      }
      this.searches = searches;
      return this;
    }
    @Override
    public Detection build() {
      if (this.condition == null
          || this.searches == null) {
        StringBuilder missing = new StringBuilder();
        if (this.condition == null) {
          missing.append(" condition");
        }
        if (this.searches == null) {
          missing.append(" searches");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Detection(
          this.condition,
          this.timeframe,
          this.searches);
    }
  }

}
