/*
 * Immutable value holding enterprise license limits (covered cluster ids, node count, remote-check
 * and traffic-violation allowances, traffic limit and two Duration windows), read from and written
 * to JSON under the snake_case keys in the FIELD_ constants. Jackson deserializes through the
 * Builder: it calls the @JsonCreator create(), passes each JSON key to the setter tagged with the
 * same constant, then calls build(). Accessors and setters share those constants, so renaming a
 * key in one constant changes both reading and writing together. toBuilder copies an instance so
 * one field can change without touching the original.
 */
package org.zennoren.plugins.license.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.time.Duration;
import java.util.Set;

/**
 * AutoValue supplies equals, hashCode and the concrete Builder, and build() fails if any of the
 * eight properties is left unset. JSON that lacks a key such as traffic_limit therefore cannot
 * produce an instance.
 */
@AutoValue
@JsonDeserialize(builder = LicenseEnterprise.Builder.class)
public abstract class LicenseEnterprise {
    private static final String FIELD_CLUSTER_IDS = "cluster_ids";
    private static final String FIELD_NUMBER_OF_NODES = "number_of_nodes";
    private static final String FIELD_REQUIRE_REMOTE_CHECK = "require_remote_check";
    private static final String FIELD_ALLOWED_REMOTE_CHECK_FAILURES = "allowed_remote_check_failures";
    private static final String FIELD_TRAFFIC_LIMIT = "traffic_limit";
    private static final String FIELD_TRAFFIC_CHECK_RANGE = "traffic_check_range";
    private static final String FIELD_ALLOWED_TRAFFIC_VIOLATIONS = "allowed_traffic_violations";
    private static final String FIELD_EXPIRATION_WARNING_RANGE = "expiration_warning_range";

    @JsonProperty(FIELD_CLUSTER_IDS)
    public abstract Set<String> clusterIds();

    @JsonProperty(FIELD_NUMBER_OF_NODES)
    public abstract int numberOfNodes();

    @JsonProperty(FIELD_REQUIRE_REMOTE_CHECK)
    public abstract boolean requireRemoteCheck();

    @JsonProperty(FIELD_ALLOWED_REMOTE_CHECK_FAILURES)
    public abstract int allowedRemoteCheckFailures();

    @JsonProperty(FIELD_TRAFFIC_LIMIT)
    public abstract long trafficLimit();

    /**
     * With LicenseObjectMapper, durations are written as ISO-8601 text rather than as a number;
     * for example, a 30-day range becomes PT720H.
     */
    @JsonProperty(FIELD_TRAFFIC_CHECK_RANGE)
    public abstract Duration trafficCheckRange();

    @JsonProperty(FIELD_ALLOWED_TRAFFIC_VIOLATIONS)
    public abstract int allowedTrafficViolations();

    @JsonProperty(FIELD_EXPIRATION_WARNING_RANGE)
    public abstract Duration expirationWarningRange();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_LicenseEnterprise.Builder();
        }

        @JsonProperty(FIELD_CLUSTER_IDS)
        public abstract Builder clusterIds(Set<String> clusterIds);

        @JsonProperty(FIELD_NUMBER_OF_NODES)
        public abstract Builder numberOfNodes(int numberOfNodes);

        @JsonProperty(FIELD_REQUIRE_REMOTE_CHECK)
        public abstract Builder requireRemoteCheck(boolean requireRemoteCheck);

        @JsonProperty(FIELD_ALLOWED_REMOTE_CHECK_FAILURES)
        public abstract Builder allowedRemoteCheckFailures(int allowedRemoteCheckFailures);

        @JsonProperty(FIELD_TRAFFIC_LIMIT)
        public abstract Builder trafficLimit(long trafficLimit);

        @JsonProperty(FIELD_TRAFFIC_CHECK_RANGE)
        public abstract Builder trafficCheckRange(Duration trafficViolationRange);

        @JsonProperty(FIELD_ALLOWED_TRAFFIC_VIOLATIONS)
        public abstract Builder allowedTrafficViolations(int allowedTrafficViolations);

        @JsonProperty(FIELD_EXPIRATION_WARNING_RANGE)
        public abstract Builder expirationWarningRange(Duration expirationWarningRange);

        public abstract LicenseEnterprise build();
    }
}
