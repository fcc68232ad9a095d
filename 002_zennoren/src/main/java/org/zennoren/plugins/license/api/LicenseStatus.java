/*
 * Immutable JSON-mapped snapshot of one license's state: the License itself, violation and expiry
 * flags, the durations since or until expiry, and timestamps of traffic-limit violations. Jackson
 * builds it through Builder.create(), which presets every property except license. Incoming JSON
 * therefore only needs license plus the fields that differ from the defaults. valid() is derived
 * rather than stored.
 */
package org.zennoren.plugins.license.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

@AutoValue
@JsonDeserialize(builder = LicenseStatus.Builder.class)
public abstract class LicenseStatus {
    @JsonProperty("violated")
    public abstract boolean violated();

    @JsonProperty("expired")
    public abstract boolean expired();

    @JsonProperty("expiration_upcoming")
    public abstract boolean expirationUpcoming();

    @JsonProperty("expired_since")
    public abstract Duration expiredSince();

    @JsonProperty("expires_in")
    public abstract Duration expiresIn();

    @JsonProperty("trial")
    public abstract boolean trial();

    @JsonProperty("license")
    public abstract License license();

    /**
     * These are Joda DateTime values, which are handled by the JodaModule that LicenseObjectMapper
     * registers.
     */
    @JsonProperty("traffic_limit_violations")
    public abstract List<DateTime> trafficLimitViolations();

    @JsonProperty("traffic_exceeded")
    public abstract boolean trafficExceeded();

    @JsonProperty("cluster_not_covered")
    public abstract boolean clusterNotCovered();

    @JsonProperty("nodes_exceeded")
    public abstract boolean nodesExceeded();

    @JsonProperty("remote_checks_failed")
    public abstract boolean remoteChecksFailed();

    /**
     * READ_ONLY makes valid appear in serialized output but be ignored when reading, so it cannot
     * disagree with violated and expired. Only those two flags count: with
     * expirationUpcoming=true, trafficExceeded=true, violated=false and expired=false, valid is
     * still true.
     */
    @JsonProperty(value = "valid", access = JsonProperty.Access.READ_ONLY)
    public boolean valid() {
        return !violated() && !expired();
    }

    /**
     * Goes through create(), so statuses built in code get the same defaults as deserialized ones.
     */
    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty("violated")
        public abstract Builder violated(boolean violated);

        @JsonProperty("expired")
        public abstract Builder expired(boolean expired);

        @JsonProperty("expiration_upcoming")
        public abstract Builder expirationUpcoming(boolean expirationUpcoming);

        @JsonProperty("expired_since")
        public abstract Builder expiredSince(Duration expiredSince);

        @JsonProperty("expires_in")
        public abstract Builder expiresIn(Duration expiresIn);

        @JsonProperty("trial")
        public abstract Builder trial(boolean trial);

        @JsonProperty("license")
        public abstract Builder license(License license);

        @JsonProperty("traffic_limit_violations")
        public abstract Builder trafficLimitViolations(List<DateTime> trafficLimitViolations);

        @JsonProperty("traffic_exceeded")
        public abstract Builder trafficExceeded(boolean trafficExceeded);

        @JsonProperty("cluster_not_covered")
        public abstract Builder clusterNotCovered(boolean clusterNotCovered);

        @JsonProperty("nodes_exceeded")
        public abstract Builder nodesExceeded(boolean nodesExceeded);

        @JsonProperty("remote_checks_failed")
        public abstract Builder remoteChecksFailed(boolean remoteChecksFailed);

        public abstract LicenseStatus build();

        /**
         * Defaults are every flag false, no traffic violations, and zero expiredSince and
         * expiresIn. license has no default, so build() throws unless license is supplied, either
         * by a caller or by the JSON "license" key.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_LicenseStatus.Builder()
                    .trial(false)
                    .clusterNotCovered(false)
                    .trafficLimitViolations(Collections.emptyList())
                    .trafficExceeded(false)
                    .nodesExceeded(false)
                    .remoteChecksFailed(false)
                    .violated(false)
                    .expired(false)
                    .expirationUpcoming(false)
                    .expiredSince(Duration.ofDays(0))
                    .expiresIn(Duration.ofDays(0));
        }
    }
}
