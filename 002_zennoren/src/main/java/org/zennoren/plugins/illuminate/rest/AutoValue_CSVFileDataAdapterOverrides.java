/*
 * Immutable value holding one map of override strings, written by Jackson under the property name
 * overrides. Instances come only from the nested Builder. Its setter rejects null and its build
 * fails if the map was never set, so the field is never null and equals, hashCode and toString
 * never dereference a null.
 */
package org.zennoren.plugins.illuminate.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

final class AutoValue_CSVFileDataAdapterOverrides extends CSVFileDataAdapterOverrides {

  private final Map<String, String> overrides;

  private AutoValue_CSVFileDataAdapterOverrides(
      Map<String, String> overrides) {
    this.overrides = overrides;
  }

  @JsonProperty
  @Override
  public Map<String, String> overrides() {
    return overrides;
  }

  @Override
  public String toString() {
    return "CSVFileDataAdapterOverrides{"
        + "overrides=" + overrides
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CSVFileDataAdapterOverrides) {
      CSVFileDataAdapterOverrides that = (CSVFileDataAdapterOverrides) o;
      return this.overrides.equals(that.overrides());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For an empty map, whose hashCode is 0: 1 * 1000003 = 1000003, then 1000003 ^ 0 = 1000003.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.overrides.hashCode();
    return h$;
  }

  static final class Builder extends CSVFileDataAdapterOverrides.Builder {
    private Map<String, String> overrides;
    @Override
    public CSVFileDataAdapterOverrides.Builder overrides(Map<String, String> overrides) {
      if (overrides == null) {
        throw new NullPointerException("Null overrides");
      }
      this.overrides = overrides;
      return this;
    }
    @Override
    public CSVFileDataAdapterOverrides build() {
      // Reached only when overrides(...) was never called, giving "Missing required properties:
      // overrides".
      if (overrides == null) {
        String missing = " overrides";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CSVFileDataAdapterOverrides(
          overrides);
    }
  }

}
