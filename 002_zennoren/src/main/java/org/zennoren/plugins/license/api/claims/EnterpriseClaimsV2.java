/*
 * Holds the enterprise claim of a token whose version is not 1. JwtLicenseParser converts the raw
 * claim into this type through LicenseObjectMapper. It then copies each value into a
 * LicenseEnterprise and sets the node count to Integer.MAX_VALUE, since this claim has no node
 * limit. Jackson builds instances through Builder.create(), the annotated setters and build().
 */
package org.zennoren.plugins.license.api.claims;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.time.Duration;
import java.util.Set;

/**
 * The "enterprise" claim of a version 2 license token: covered cluster ids, remote-check and
 * traffic allowances and the expiration warning window.
 */
@AutoValue
@JsonDeserialize(builder = EnterpriseClaimsV2.Builder.class)
public abstract class EnterpriseClaimsV2 {
    /**
     * Each JSON key is one constant used by both the accessor and its Builder setter, so changing
     * a key here changes reading and writing together.
     */
    private static final String CLUSTER_IDS = "cluster_ids";
    private static final String REQUIRE_REMOTE_CHECK = "require_remote_check";
    private static final String ALLOWED_REMOTE_CHECK_FAILURES = "allowed_remote_check_failures";
    private static final String TRAFFIC_LIMIT = "traffic_limit";
    private static final String TRAFFIC_CHECK_RANGE = "traffic_check_range";
    private static final String ALLOWED_TRAFFIC_VIOLATIONS = "allowed_traffic_violations";
    private static final String EXPIRATION_WARNING_RANGE = "expiration_warning_range";

    @JsonProperty(CLUSTER_IDS)
    public abstract Set<String> clusterIds();

    @JsonProperty(REQUIRE_REMOTE_CHECK)
    public abstract boolean requireRemoteCheck();

    @JsonProperty(ALLOWED_REMOTE_CHECK_FAILURES)
    public abstract int allowedRemoteCheckFailures();

    @JsonProperty(TRAFFIC_LIMIT)
    public abstract long trafficLimit();

    @JsonProperty(TRAFFIC_CHECK_RANGE)
    public abstract Duration trafficCheckRange();

    @JsonProperty(ALLOWED_TRAFFIC_VIOLATIONS)
    public abstract int allowedTrafficViolations();

    @JsonProperty(EXPIRATION_WARNING_RANGE)
    public abstract Duration expirationWarningRange();

    /**
     * Code and Jackson share the same entry point: builder() just delegates to the factory that
     * Jackson calls.
     */
    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Jackson calls this for an empty Builder, applies each JSON key through the setter
         * annotated with the same constant, and then calls build().
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_EnterpriseClaimsV2.Builder();
        }

        @JsonProperty(CLUSTER_IDS)
        public abstract Builder clusterIds(Set<String> clusterIds);

        @JsonProperty(REQUIRE_REMOTE_CHECK)
        public abstract Builder requireRemoteCheck(boolean requireRemoteCheck);

        @JsonProperty(ALLOWED_REMOTE_CHECK_FAILURES)
        public abstract Builder allowedRemoteCheckFailures(int allowedRemoteCheckFailures);

        @JsonProperty(TRAFFIC_LIMIT)
        public abstract Builder trafficLimit(long trafficLimit);

        @JsonProperty(TRAFFIC_CHECK_RANGE)
        public abstract Builder trafficCheckRange(Duration trafficCheckRange);

        @JsonProperty(ALLOWED_TRAFFIC_VIOLATIONS)
        public abstract Builder allowedTrafficViolations(int allowedTrafficViolations);

        @JsonProperty(EXPIRATION_WARNING_RANGE)
        public abstract Builder expirationWarningRange(Duration expirationWarningRange);

        public abstract EnterpriseClaimsV2 build();
    }
}
