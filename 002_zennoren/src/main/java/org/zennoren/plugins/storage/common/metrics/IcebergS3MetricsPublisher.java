package org.zennoren.plugins.storage.common.metrics;

import javax.inject.Inject;

import software.amazon.awssdk.metrics.MetricCollection;
import software.amazon.awssdk.metrics.MetricPublisher;

/**
 * Allows capturing the metrics emitted by the S3 Client on behalf of Iceberg
 * so that they can be recorded to the metrics collector
 */
public class IcebergS3MetricsPublisher implements MetricPublisher {

    private final S3ClientMetricsCollector clientCollector;

    @Inject
    public IcebergS3MetricsPublisher(S3ClientMetricsCollector s3ClientMetricsCollector) {
        this.clientCollector = s3ClientMetricsCollector;
    }

    /**
     * The AWS SDK calls this with each request's metric collection. All filtering and recording
     * happens in the collector.
     */
    @Override
    public void publish(MetricCollection metricCollection) {
        clientCollector.updateMetrics(metricCollection);
    }

    /**
     * Nothing is released here, because the collector and its registry are not owned by this
     * publisher.
     */
    @Override
    public void close() {
        // NO-OP
    }
}
