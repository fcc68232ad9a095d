// Stand-in for the host server's default cluster id source: a random UUID.
package org.graylog2.plugin.cluster;

import java.util.UUID;

public class RandomUUIDClusterIdFactory implements ClusterIdFactory {
    @Override
    public ClusterId create() {
        return ClusterId.create(UUID.randomUUID().toString());
    }
}
