/*
 * Guava idle service that, when enabled, exposes Dropwizard metrics over Prometheus HTTP. startUp
 * builds a DropwizardExports from the factory, registers it in the default CollectorRegistry, and
 * opens the HTTP server. shutDown unregisters the collector and stops the server. Both methods do
 * nothing beyond logging when exporting is disabled.
 */
package org.zennoren.plugins.common.metrics;

import com.google.common.util.concurrent.AbstractIdleService;

import io.prometheus.client.Collector;
import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.dropwizard.DropwizardExports;
import io.prometheus.client.exporter.HTTPServer;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class PrometheusMapperExporter extends AbstractIdleService {
    private static final Logger log = LoggerFactory.getLogger(PrometheusMapperExporter.class);
    private final boolean prometheusExportingEnabled;
    private PrometheusHttpServerFactory httpServerFactory;
    private FilteredPrometheusDropwizardMetricsFactory prometheusMetricsFactory;
    /**
     * Stays null when exporting is disabled or startup failed, which is why shutDown checks it.
     */
    private HTTPServer server;
    /**
     * Kept so that the same collector instance can be removed from the default registry later.
     */
    private Collector prometheusMetricsCollector;

    @Inject
    public PrometheusMapperExporter(@Named("prometheus_exporting_enabled") boolean prometheusExportingEnabled,
                                    PrometheusHttpServerFactory httpServerFactory,
                                    FilteredPrometheusDropwizardMetricsFactory prometheusMetricsFactory) {
        this.prometheusExportingEnabled = prometheusExportingEnabled;
        this.httpServerFactory = httpServerFactory;
        this.prometheusMetricsFactory = prometheusMetricsFactory;
    }

    @Override
    protected void startUp() {
        if (prometheusExportingEnabled) {
            try {
                DropwizardExports dropwizardExports = prometheusMetricsFactory.create();
                prometheusMetricsCollector = dropwizardExports.register();

                server = httpServerFactory.create();
                log.info("Prometheus metrics are now exporting on [{}].", httpServerFactory.getBindAddress());
            } catch (Exception e) {
                // Rolls back the registration so that the default registry does not keep a
                // collector with no server in front of it.
                unregisterCollector();
                log.error("Failed to start Prometheus metrics server on [{}]. Metrics will not be exported",
                        httpServerFactory.getBindAddress(), e);
            }
        } else {
            log.info("Prometheus metrics exporting is disabled. This can be enabled with prometheus_exporting_enabled=true");
        }
    }

    @Override
    protected void shutDown() {
        // The collector is removed before the server stops. A stop failure is only logged, so
        // shutdown always completes.
        if (prometheusExportingEnabled) {
            unregisterCollector();
            log.debug("Attempting to shut down metrics exporting.");
            if (server != null) {
                try {
                    server.stop();
                    log.debug("Metrics exporting stopped successfully.");
                } catch (Exception e) {
                    log.error("Failed to shutdown Prometheus metrics server.", e);
                }
            }
        }
    }

    private void unregisterCollector() {
        // Null when startUp never registered a collector.
        if (prometheusMetricsCollector != null) {
            CollectorRegistry.defaultRegistry.unregister(prometheusMetricsCollector);
        }
    }
}
