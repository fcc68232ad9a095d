/*
 * Builds a Prometheus collector that exposes only those entries of the injected Dropwizard
 * registry whose names begin with METRIC_PREFIX.
 */
package org.zennoren.plugins.common.metrics;

import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;

import io.prometheus.client.dropwizard.DropwizardExports;

import javax.inject.Inject;

/**
 * Prometheus export of the project's own Dropwizard metrics (names starting with "org.zennoren.").
 */
public class FilteredPrometheusDropwizardMetricsFactory {
    /**
     * Because of the trailing dot, neither "org.zennoren" alone nor "org.zennorenX" matches.
     */
    static final String METRIC_PREFIX = "org.zennoren.";

    private final MetricRegistry metricRegistry;

    @Inject
    public FilteredPrometheusDropwizardMetricsFactory(MetricRegistry metricRegistry) {
        this.metricRegistry = metricRegistry;
    }

    public DropwizardExports create() {
        return new DropwizardExports(metricRegistry, MetricFilter.startsWith(METRIC_PREFIX));
    }
}
