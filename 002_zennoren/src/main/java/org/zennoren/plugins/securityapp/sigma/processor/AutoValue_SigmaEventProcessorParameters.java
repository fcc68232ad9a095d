package org.zennoren.plugins.securityapp.sigma.processor;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.processing.Generated;
import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_SigmaEventProcessorParameters extends SigmaEventProcessorParameters {

  private final TimeRange timerange;

  AutoValue_SigmaEventProcessorParameters(
      TimeRange timerange) {
    if (timerange == null) {
      throw new NullPointerException("Null timerange");
    }
    this.timerange = timerange;
  }

  @JsonProperty("timerange")
  @Override
  public TimeRange timerange() {
    return timerange;
  }

  @Override
  public String toString() {
    return "SigmaEventProcessorParameters{"
        + "timerange=" + timerange
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SigmaEventProcessorParameters) {
      SigmaEventProcessorParameters that = (SigmaEventProcessorParameters) o;
      return this.timerange.equals(that.timerange());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= timerange.hashCode();
    return h$;
  }

}
