/*
 * Describes the outcome of a single health check for JSON output: a healthy flag, an optional
 * message and optional details flattened into the same object. fromDropwizardResult copies a
 * Dropwizard HealthCheck.Result field by field, and the public build method wraps autoBuild with a
 * check that details do not reuse the key "healthy".
 */
package org.zennoren.forwarder.rest.models.healthcheck;

import com.codahale.metrics.health.HealthCheck;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Null properties such as a missing message are omitted from the JSON instead of written as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@AutoValue
public abstract class CheckResult {

    @JsonProperty("healthy")
    abstract boolean healthy();

    @JsonProperty("message")
    @Nullable
    abstract String message();

    @JsonAnyGetter
    @Nullable
    abstract ImmutableMap<String, Object> details();

    /**
     * The message and details can be null when Dropwizard's result has none; build still runs the
     * "healthy" key check.
     */
    public static CheckResult fromDropwizardResult(HealthCheck.Result dropwizardResult) {
        return CheckResult.builder()
                          .healthy(dropwizardResult.isHealthy())
                          .message(dropwizardResult.getMessage())
                          .details(dropwizardResult.getDetails())
                          .build();
    }

    public static Builder builder() {
        return new AutoValue_CheckResult.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder healthy(boolean healthy);

        public abstract Builder message(String message);

        public abstract Builder details(Map<String, Object> details);

        abstract CheckResult autoBuild();

        public CheckResult build() {
            final CheckResult checkResult = autoBuild();
            // A flattened details key "healthy" would clash with the healthy property, so details
            // such as {"healthy": false} make build throw IllegalStateException.
            Preconditions.checkState(checkResult.details() == null || !checkResult.details()
                                                                                  .containsKey("healthy"), "Usage of restricted key \"healthy\" in details.");
            return checkResult;
        }
    }
}
