/*
 * Immutable status whose builder starts at zero failures with no irregular traffic, so initial
 * returns that state. increaseFailures copies the current value through toBuilder, adds one
 * failure and replaces the flag. create restores a status read from JSON.
 */
package org.zennoren.plugins.license.mongo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

/**
 * Cluster config: how many license reports in a row failed, and whether the last one found the
 * traffic counts irregular. A successful report starts over at zero failures.
 */
@AutoValue
public abstract class LicenseReportStatus {
    @JsonProperty("failures")
    public abstract int failures();

    @JsonProperty("traffic_irregular")
    public abstract boolean trafficIrregular();

    public static LicenseReportStatus initial() {
        return builder().build();
    }

    /**
     * Returns a new status and leaves this one unchanged. For example, 2 failures become 3, and
     * the flag takes the argument whatever it was before.
     */
    public LicenseReportStatus increaseFailures(boolean trafficIrregular) {
        return toBuilder().failures(failures() + 1).trafficIrregular(trafficIrregular).build();
    }

    @JsonCreator
    public static LicenseReportStatus create(@JsonProperty("failures") int failures,
                                             @JsonProperty("traffic_irregular") boolean trafficIrregular) {
        return builder().failures(failures).trafficIrregular(trafficIrregular).build();
    }

    public static Builder builder() {
        // Setting both defaults here marks both fields as set, so build never throws for a builder
        // obtained from this method.
        return new AutoValue_LicenseReportStatus.Builder().failures(0).trafficIrregular(false);
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder failures(int failures);

        public abstract Builder trafficIrregular(boolean trafficIrregular);

        public abstract LicenseReportStatus build();
    }
}
