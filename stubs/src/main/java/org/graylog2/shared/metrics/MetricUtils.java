// Stand-in for the host server's metric helpers: only the members this project calls.
package org.graylog2.shared.metrics;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;

public final class MetricUtils {
    private MetricUtils() {
    }

    /** Registers the metric, or returns the one already registered under that name. */
    public static <T extends Metric> T getOrRegister(MetricRegistry registry, String name, T metric) {
        return safelyRegister(registry, name, metric);
    }

    /** Registers the metric, or returns the one already registered under that name. */
    @SuppressWarnings("unchecked")
    public static <T extends Metric> T safelyRegister(MetricRegistry registry, String name, T metric) {
        try {
            return registry.register(name, metric);
        } catch (IllegalArgumentException e) {
            return (T) registry.getMetrics().get(name);
        }
    }
}
