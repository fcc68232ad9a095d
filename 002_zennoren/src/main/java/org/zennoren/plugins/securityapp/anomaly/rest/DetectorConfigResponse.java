/*
 * Immutable REST value for a detector's state, with Jackson names on each accessor and a Builder
 * as the only way to create it.
 */
package org.zennoren.plugins.securityapp.anomaly.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/**
 * A detector's state after a start or stop.
 */
@AutoValue
public abstract class DetectorConfigResponse {
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("name")
    public abstract String name();

    @JsonProperty("description")
    public abstract String description();

    /**
     * May be null; every other property must be set before build() succeeds.
     */
    @Nullable
    @JsonProperty("status")
    public abstract String status();

    @JsonProperty("enabled")
    public abstract boolean enabled();

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Entry point for a fresh Builder; id, name, description and enabled must all be set
         * before build().
         */
        public static Builder builder() {
            return new AutoValue_DetectorConfigResponse.Builder();
        }

        public abstract Builder id(String id);

        public abstract Builder name(String name);

        public abstract Builder description(String description);

        public abstract Builder status(String status);

        public abstract Builder enabled(boolean enabled);

        public abstract DetectorConfigResponse build();
    }
}
