package org.zennoren.plugins.forwarder.db.model.metrics;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * A metric a forwarder reported: its name, type (e.g. METER) and rates by window (one_minute, ...).
 */
public record MetricDto(@JsonProperty("name") String name,
                        @JsonProperty("type") String type,
                        @JsonProperty("rate") Map<String, Double> rate) {
}
