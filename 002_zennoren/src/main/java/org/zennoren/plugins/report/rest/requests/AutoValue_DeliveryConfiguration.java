/*
 * Immutable value pairing a frequency type with its frequency configuration, built through
 * DeliveryConfiguration.create. Both parts are required. Equality, hashing and toString derive
 * from just these two fields, so two instances with equal parts are interchangeable as map keys or
 * list entries.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_DeliveryConfiguration extends DeliveryConfiguration {

  private final FrequencyTypes frequency;

  private final ReportFrequencyConfiguration frequencyConfiguration;

  AutoValue_DeliveryConfiguration(
      FrequencyTypes frequency,
      ReportFrequencyConfiguration frequencyConfiguration) {
    // The checks run in the constructor so no instance can hold a null part. equals and hashCode
    // rely on this and call methods on both fields without guards.
    if (frequency == null) {
      throw new NullPointerException("Null frequency");
    }
    this.frequency = frequency;
    if (frequencyConfiguration == null) {
      throw new NullPointerException("Null frequencyConfiguration");
    }
    this.frequencyConfiguration = frequencyConfiguration;
  }

  @JsonProperty(value = "frequency")
  @Override
  public FrequencyTypes frequency() {
    return frequency;
  }

  @JsonProperty(value = "frequency_configuration")
  @Override
  public ReportFrequencyConfiguration frequencyConfiguration() {
    return frequencyConfiguration;
  }

  @Override
  public String toString() {
    return "DeliveryConfiguration{"
        + "frequency=" + frequency + ", "
        + "frequencyConfiguration=" + frequencyConfiguration
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DeliveryConfiguration) {
      DeliveryConfiguration that = (DeliveryConfiguration) o;
      return this.frequency.equals(that.frequency())
          && this.frequencyConfiguration.equals(that.frequencyConfiguration());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field's hash is folded in by multiplying the running value by 1000003 and XOR-ing, so
    // the order of fields changes the result.
    int h = 1;
    h *= 1000003;
    h ^= this.frequency.hashCode();
    h *= 1000003;
    h ^= this.frequencyConfiguration.hashCode();
    return h;
  }

}
