package org.zennoren.plugins.license.report;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

/**
 * The body posted to the license report server: the license and cluster it is about, its status
 * flags, the daily traffic, and a nonce the server must echo as the id of its signed reply.
 */
@AutoValue
public abstract class LicenseReportV1 {
    @JsonProperty("nonce")
    public abstract String nonce();

    @JsonProperty("cluster_id")
    public abstract String clusterId();

    @JsonProperty("license_id")
    public abstract String licenseId();

    @JsonProperty("expired")
    public abstract boolean expired();

    @JsonProperty("violation")
    public abstract boolean violation();

    @JsonProperty("traffic_tampered")
    public abstract boolean trafficTampered();

    @JsonProperty("traffic")
    public abstract TrafficHistogram traffic();

    public static Builder builder() {
        return new AutoValue_LicenseReportV1.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder nonce(String nonce);

        public abstract Builder clusterId(String clusterId);

        public abstract Builder licenseId(String licenseId);

        public abstract Builder expired(boolean expired);

        public abstract Builder violation(boolean violation);

        public abstract Builder trafficTampered(boolean trafficTampered);

        public abstract Builder traffic(TrafficHistogram traffic);

        public abstract LicenseReportV1 build();
    }
}
