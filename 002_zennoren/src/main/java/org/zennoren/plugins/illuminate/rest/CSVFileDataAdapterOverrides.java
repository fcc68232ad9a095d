/*
 * Abstract value type for the overrides request and response body, implemented by
 * AutoValue_CSVFileDataAdapterOverrides.
 */
package org.zennoren.plugins.illuminate.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.Map;

@AutoValue
@JsonAutoDetect
abstract class CSVFileDataAdapterOverrides {

  @JsonProperty
  public abstract Map<String, String> overrides();

  public static Builder builder() {
    return new AutoValue_CSVFileDataAdapterOverrides.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract CSVFileDataAdapterOverrides build();

    public abstract Builder overrides(Map<String, String> properties);
  }

  /**
   * Jackson builds instances through this factory, so a body without overrides, or with a null
   * value for it, fails with "Null overrides" instead of yielding a null map.
   */
  @JsonCreator
  public static CSVFileDataAdapterOverrides create(@JsonProperty("overrides") Map<String, String> overrides) {
    return builder().overrides(overrides).build();
  }
}
