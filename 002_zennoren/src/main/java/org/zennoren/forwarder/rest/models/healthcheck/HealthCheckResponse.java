/*
 * Top-level health-check response: one overall healthy flag plus named CheckResults, each
 * serialized as its own field beside "healthy".
 */
package org.zennoren.forwarder.rest.models.healthcheck;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableMap;

@AutoValue
public abstract class HealthCheckResponse {

    @JsonProperty("healthy")
    abstract boolean healthy();

    @JsonAnyGetter
    abstract ImmutableMap<String, CheckResult> results();

    public static Builder builder() {
        return new AutoValue_HealthCheckResponse.Builder();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder healthy(boolean healthy);

        abstract ImmutableMap.Builder<String, CheckResult> resultsBuilder();

        /**
         * Keys must be unique across all calls; a repeated key makes build throw.
         */
        public Builder addResult(String key, CheckResult result) {
            resultsBuilder().put(key, result);
            return this;
        }

        public abstract HealthCheckResponse build();
    }
}
