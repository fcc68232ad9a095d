package org.zennoren.plugins.cloud.metrics.auth;

import java.util.Map;

/** Counts of the cloud run's users by the way they sign in. */
public interface AuthMetricsService {
    /** The number of users per authentication service type ("local" for users of no backend). */
    Map<String, Long> userCountsByAuthServiceType();
}
