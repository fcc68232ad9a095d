// Stand-in for the host server's source of the cluster id made at first start.
package org.graylog2.plugin.cluster;

// A random UUID unless a plugin binds its own (an OptionalBinder's binding wins over this default).
@com.google.inject.ImplementedBy(RandomUUIDClusterIdFactory.class)
public interface ClusterIdFactory {
    ClusterId create();
}
