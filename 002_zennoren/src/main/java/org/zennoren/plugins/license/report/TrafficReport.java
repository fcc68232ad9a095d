package org.zennoren.plugins.license.report;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

/**
 * Cluster config: the traffic histogram the license report server signed in its last accepted
 * reply, kept as the signed token.
 */
@AutoValue
public abstract class TrafficReport {
    @JsonProperty("traffic")
    public abstract String traffic();

    @JsonCreator
    public static TrafficReport create(@JsonProperty("traffic") String traffic) {
        return new AutoValue_TrafficReport(traffic);
    }
}
