// Stand-in for the host server's node id: only the members this project calls.
package org.graylog2.plugin.system;

public class NodeId {
    private final String nodeId;

    public NodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeId() {
        return nodeId;
    }

    @Override
    public String toString() {
        return nodeId;
    }
}
