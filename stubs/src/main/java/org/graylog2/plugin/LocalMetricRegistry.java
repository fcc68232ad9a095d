// Stand-in for the host server's per-input metric registry.
package org.graylog2.plugin;

import com.codahale.metrics.MetricRegistry;

public class LocalMetricRegistry extends MetricRegistry {
}
