package org.zennoren.plugins.securityapp.anomaly;

import java.util.Arrays;

/**
 * Detector states as OpenSearch reports them in a detector profile. A detector counts as enabled
 * while it initializes or runs.
 */
public enum AnomalyDetectorStatus {
    DISABLED(false), INIT(true), RUNNING(true), INIT_FAILURE(false), UNKNOWN(false);

    private final boolean enabled;

    AnomalyDetectorStatus(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The status with this name (any case), UNKNOWN for null or other names. */
    public static AnomalyDetectorStatus getByNameOrDefault(String name) {
        return Arrays.stream(values()).filter(status -> status.name().equalsIgnoreCase(name)).findFirst().orElse(UNKNOWN);
    }

    public static boolean isEnabledStatus(String name) {
        return getByNameOrDefault(name).isEnabled();
    }
}
