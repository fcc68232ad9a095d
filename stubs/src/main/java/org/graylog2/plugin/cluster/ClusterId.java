// Stand-in for the host server's cluster id (stored in cluster config): only the members this project calls.
package org.graylog2.plugin.cluster;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class ClusterId {
    private final String clusterId;

    private ClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    @JsonCreator
    public static ClusterId create(@JsonProperty("cluster_id") String clusterId) {
        return new ClusterId(clusterId);
    }

    @JsonProperty("cluster_id")
    public String clusterId() {
        return clusterId;
    }
}
