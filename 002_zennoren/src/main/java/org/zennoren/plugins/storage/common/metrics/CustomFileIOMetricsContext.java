/*
 * Adapts Iceberg's file IO metrics interface to Codahale counters from FileIOMetricsCollector.
 * Timer requests get a no-op timer. Typed counter requests are rejected. Untyped counters are
 * wrappers around a counter obtained by name from the collector, so what Iceberg records ends up
 * in the metric registry.
 */
package org.zennoren.plugins.storage.common.metrics;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.iceberg.io.FileIOMetricsContext;
import org.apache.iceberg.metrics.MetricsContext;
import org.apache.iceberg.metrics.Timer;
import org.graylog2.shared.utilities.StringUtils;

/**
 * This is a custom implementation of Iceberg's {@link org.apache.iceberg.io.FileIOMetricsContext}
 * and forwards the captured metrics to the metrics collector
 */
public class CustomFileIOMetricsContext implements FileIOMetricsContext {

    private final FileIOMetricsCollector fileIOMetricsCollector;

    @Inject
    public CustomFileIOMetricsContext(FileIOMetricsCollector fileIOMetricsCollector) {

        this.fileIOMetricsCollector = fileIOMetricsCollector;
    }

    @Override
    public Timer timer(String name, TimeUnit unit) {
        // Do not record timer metrics
        return Timer.NOOP;
    }

    @Override
    public <T extends Number> MetricsContext.Counter<T> counter(String name, Class<T> type, MetricsContext.Unit unit) {
        // Any request for a typed counter throws, so the only counters Iceberg can obtain here are
        // the untyped ones below.
        var typeName = type.getName();
        throw new IllegalArgumentException(StringUtils.f("Counter for type %s is not supported", typeName));
    }

    @Override
    public org.apache.iceberg.metrics.Counter counter(String name, MetricsContext.Unit unit) {
        // The unit argument is ignored, and the wrapper writes straight to the collector's
        // counter, so value() reports that counter's total rather than only what was counted
        // through this wrapper.
        var counter = fileIOMetricsCollector.getOrCreateCounter(name);
        return new org.apache.iceberg.metrics.Counter() {
            @Override
            public void increment() {
                counter.inc();
            }

            @Override
            public void increment(long amount) {
                // A Codahale counter treats a negative amount as a decrement, so skipping it keeps
                // the count from dropping; for example, increment(-5) leaves it unchanged.
                if (amount < 0) {
                    // ignore negative values
                    return;
                }

                counter.inc(amount);
            }

            @Override
            public long value() {
                return counter.getCount();
            }
        };
    }
}
