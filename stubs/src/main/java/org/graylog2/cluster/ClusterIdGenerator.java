// Stand-in for the host start's step that stores the cluster id, made by the bound ClusterIdFactory, when none is stored.
package org.graylog2.cluster;

import javax.inject.Inject;

import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.cluster.ClusterId;
import org.graylog2.plugin.cluster.ClusterIdFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterIdGenerator {
    private static final Logger LOG = LoggerFactory.getLogger(ClusterIdGenerator.class);
    private final ClusterConfigService clusterConfigService;
    private final ClusterIdFactory clusterIdFactory;

    @Inject
    public ClusterIdGenerator(ClusterConfigService clusterConfigService, ClusterIdFactory clusterIdFactory) {
        this.clusterConfigService = clusterConfigService;
        this.clusterIdFactory = clusterIdFactory;
    }

    /** Keeps a stored cluster id; otherwise stores a new one. */
    public void ensureClusterId() {
        final ClusterId stored = clusterConfigService.get(ClusterId.class);
        if (stored != null) {
            LOG.info("Cluster id {}", stored.clusterId());
            return;
        }
        final ClusterId created = clusterIdFactory.create();
        clusterConfigService.write(created);
        LOG.info("Stored new cluster id {}", created.clusterId());
    }
}
