// Stand-in for the host server's audit actor: only the members this project calls.
package org.graylog2.audit;

import org.graylog2.plugin.system.NodeId;

public record AuditActor(String urn) {
    public static AuditActor system(NodeId nodeId) {
        return new AuditActor("urn:graylog:node:" + nodeId.getNodeId());
    }
}
