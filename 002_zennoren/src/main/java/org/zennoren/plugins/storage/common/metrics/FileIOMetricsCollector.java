package org.zennoren.plugins.storage.common.metrics;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;

import javax.inject.Inject;

import org.graylog2.shared.metrics.MetricUtils;

/**
 * Central class that collects the file IO metrics reported by Iceberg
 */
public class FileIOMetricsCollector {

    /**
     * This string is put in front of every counter name. For example, "x" is registered as
     * "org.zennoren.iceberg.x".
     */
    private static final String ICEBERG_METRIC_SUFFIX = "org.zennoren.iceberg.";

    private final MetricRegistry metricRegistry;

    @Inject
    public FileIOMetricsCollector(MetricRegistry metricRegistry) {
        this.metricRegistry = metricRegistry;
    }

    /**
     * If a counter with this name already exists, it is returned, so repeated calls share one
     * count.
     */
    public Counter getOrCreateCounter(String name) {
        return MetricUtils.getOrRegister(metricRegistry, ICEBERG_METRIC_SUFFIX + name, new Counter());
    }
}
