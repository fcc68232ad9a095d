// Stand-in for the host server's cluster event relay: a published event is stored in MongoDB
// ("cluster_events", with its class name and JSON payload) for the server nodes to pick up.
package org.graylog2.events;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.system.NodeId;

public class ClusterEventPeriodical {
    private final MongoConnection mongoConnection;
    private final ObjectMapper objectMapper;
    private final NodeId nodeId;

    @Inject
    public ClusterEventPeriodical(MongoConnection mongoConnection, ObjectMapper objectMapper, NodeId nodeId) {
        this.mongoConnection = mongoConnection;
        this.objectMapper = objectMapper;
        this.nodeId = nodeId;
    }

    public void publishClusterEvent(Object event) {
        final Document payload = Document.parse(objectMapper.convertValue(event, com.fasterxml.jackson.databind.node.ObjectNode.class).toString());
        mongoConnection.getMongoDatabase().getCollection("cluster_events").insertOne(new Document("timestamp", new Date())
                .append("producer", nodeId.getNodeId())
                .append("event_class", event.getClass().getCanonicalName())
                .append("payload", payload));
    }
}
