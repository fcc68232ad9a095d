// Stand-in for the host server's node id given as a fixed string.
package org.graylog2.plugin.system;

public class SimpleNodeId extends NodeId {
    public SimpleNodeId(String nodeId) {
        super(nodeId);
    }
}
