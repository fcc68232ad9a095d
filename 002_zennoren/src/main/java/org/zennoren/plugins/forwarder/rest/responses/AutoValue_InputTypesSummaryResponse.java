/*
 * An immutable response holding a map from input type name to display name, serialised under
 * "types". It has no builder; the constructor is the only place that enforces a non-null map.
 */
package org.zennoren.plugins.forwarder.rest.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

final class AutoValue_InputTypesSummaryResponse extends InputTypesSummaryResponse {

  private final Map<String, String> types;

  AutoValue_InputTypesSummaryResponse(
      Map<String, String> types) {
    // Only null is rejected; an empty map is accepted and stored as given, without a copy.
    if (types == null) {
      throw new NullPointerException("Null types");
    }
    this.types = types;
  }

  @JsonProperty(value = "types")
  @Override
  public Map<String, String> types() {
    return types;
  }

  @Override
  public String toString() {
    return "InputTypesSummaryResponse{"
        + "types=" + types
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InputTypesSummaryResponse) {
      InputTypesSummaryResponse that = (InputTypesSummaryResponse) o;
      // Equality delegates to Map.equals, so two responses with the same entries are equal
      // whatever map class or ordering holds them.
      return this.types.equals(that.types());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= types.hashCode();
    return h$;
  }

}
