/*
 * Supplies the cluster id. It uses the injected "cloud_cluster_id" value when one is bound, and
 * otherwise delegates to the random UUID factory.
 */
package org.zennoren.plugins.cloud.cluster;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.graylog2.plugin.cluster.ClusterId;
import org.graylog2.plugin.cluster.ClusterIdFactory;
import org.graylog2.plugin.cluster.RandomUUIDClusterIdFactory;

public class ConfigClusterIdFactory implements ClusterIdFactory {
    private final String clusterId;
    private final RandomUUIDClusterIdFactory randomUUIDClusterIdFactory;

    @Inject
    public ConfigClusterIdFactory(@Named("cloud_cluster_id") @Nullable String clusterId, RandomUUIDClusterIdFactory randomUUIDClusterIdFactory) {
        this.clusterId = clusterId;
        this.randomUUIDClusterIdFactory = randomUUIDClusterIdFactory;
    }

    @Override
    public ClusterId create() {
        // The null check runs on every call, so without a configured id each create() call goes to
        // the random factory. A configured value is wrapped unchanged.
        return clusterId == null ? randomUUIDClusterIdFactory.create() : ClusterId.create(clusterId);
    }
}
