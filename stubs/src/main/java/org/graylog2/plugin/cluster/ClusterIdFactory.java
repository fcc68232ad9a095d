// Stand-in for the host server's source of the cluster id made at first start.
package org.graylog2.plugin.cluster;

public interface ClusterIdFactory {
    ClusterId create();
}
