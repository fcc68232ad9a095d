// Stand-in for the host server's metric registry factory.
package org.graylog2.shared.metrics;

import com.codahale.metrics.MetricRegistry;

public final class MetricRegistryFactory {
    private MetricRegistryFactory() {
    }

    public static MetricRegistry create() {
        return new MetricRegistry();
    }
}
