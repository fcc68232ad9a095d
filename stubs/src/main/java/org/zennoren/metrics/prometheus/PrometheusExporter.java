// Stand-in for the host server's Prometheus exporter: the metric registry as a Prometheus collector.
package org.zennoren.metrics.prometheus;

import com.codahale.metrics.MetricRegistry;

import io.prometheus.client.Collector;
import io.prometheus.client.dropwizard.DropwizardExports;

import javax.inject.Inject;

public class PrometheusExporter {
    private final MetricRegistry metricRegistry;

    @Inject
    public PrometheusExporter(MetricRegistry metricRegistry) {
        this.metricRegistry = metricRegistry;
    }

    public Collector createCollector() {
        return new DropwizardExports(metricRegistry);
    }
}
