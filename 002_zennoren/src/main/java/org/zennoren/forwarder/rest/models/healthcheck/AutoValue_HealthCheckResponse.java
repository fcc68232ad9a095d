/*
 * Immutable HealthCheckResponse implementation pairing a required overall healthy flag with a map
 * of named CheckResults. Its Builder hands out one lazily created ImmutableMap.Builder through
 * which results are added, and build freezes that into the results map, using an empty map when
 * nothing was added, before checking that healthy was set. equals and hashCode combine both
 * fields.
 */
package org.zennoren.forwarder.rest.models.healthcheck;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

final class AutoValue_HealthCheckResponse extends HealthCheckResponse {

  private final boolean healthy;

  /**
   * Never null once built: build substitutes an empty map when no result was added.
   */
  private final ImmutableMap<String, CheckResult> results;

  private AutoValue_HealthCheckResponse(
      boolean healthy,
      ImmutableMap<String, CheckResult> results) {
    this.healthy = healthy;
    this.results = results;
  }

  @JsonProperty("healthy")
  @Override
  boolean healthy() {
    return healthy;
  }

  /**
   * Each entry is written as a top-level JSON field named by its key, beside "healthy".
   */
  @JsonAnyGetter
  @Override
  ImmutableMap<String, CheckResult> results() {
    return results;
  }

  @Override
  public String toString() {
    return "HealthCheckResponse{"
        + "healthy=" + healthy
        + ", results=" + results
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HealthCheckResponse) {
      HealthCheckResponse that = (HealthCheckResponse) o;
      // results needs no null check, because build always sets it.
      return this.healthy == that.healthy()
          && this.results.equals(that.results());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= healthy ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= results.hashCode();
    return h$;
  }

  static final class Builder extends HealthCheckResponse.Builder {
    private boolean healthy;
    private ImmutableMap.Builder<String, CheckResult> resultsBuilder$;
    private ImmutableMap<String, CheckResult> results;
    private byte set$0;

    @Override
    public HealthCheckResponse.Builder healthy(boolean healthy) {
      this.healthy = healthy;
      set$0 |= (byte) 0x1;
      return this;
    }

    @Override
    ImmutableMap.Builder<String, CheckResult> resultsBuilder() {
      // Created on first use, so every addResult call lands in the same builder.
      if (resultsBuilder$ == null) {
        resultsBuilder$ = ImmutableMap.builder();
      }
      return resultsBuilder$;
    }

    @Override
    public HealthCheckResponse build() {
      if (resultsBuilder$ != null) {
        // buildOrThrow throws IllegalArgumentException on a duplicate key, for example two
        // addResult("db", ...) calls.
        results = resultsBuilder$.buildOrThrow();
      } else if (results == null) {
        results = ImmutableMap.of();
      }
      // The same bit check as in CheckResult's builder: a response without healthy throws
      // IllegalStateException, even when results were added.
      if (set$0 != 0x1) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 0x1) == 0) {
          missing.append(" healthy");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_HealthCheckResponse(
          this.healthy,
          this.results);
    }

  }

}
