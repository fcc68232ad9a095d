// Stand-in for the host server's cluster event relay: a published event is stored in MongoDB
// ("cluster_events", with its class name and JSON payload); every second the node posts the events
// that other nodes or programs (e.g. the archiver) stored on its local event bus.
package org.graylog2.events;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;

import java.util.Date;

import javax.inject.Inject;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.periodical.Periodical;
import org.graylog2.plugin.system.NodeId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterEventPeriodical extends Periodical {
    private static final Logger LOG = LoggerFactory.getLogger(ClusterEventPeriodical.class);
    private final MongoConnection mongoConnection;
    private final ObjectMapper objectMapper;
    private final NodeId nodeId;
    private final EventBus eventBus;
    /**
     * This stub tracks events by the id of the last one posted, starting from an id made at
     * construction time, so events stored before that are never posted; the host's relay instead
     * records in each stored event the nodes that consumed it, and posts those this node hasn't
     * consumed yet.
     */
    private ObjectId lastSeen = new ObjectId(new Date());

    @Inject
    public ClusterEventPeriodical(MongoConnection mongoConnection, ObjectMapper objectMapper, NodeId nodeId, EventBus eventBus) {
        this.mongoConnection = mongoConnection;
        this.objectMapper = objectMapper;
        this.nodeId = nodeId;
        this.eventBus = eventBus;
    }

    private MongoCollection<Document> events() {
        return mongoConnection.getMongoDatabase().getCollection("cluster_events");
    }

    public void publishClusterEvent(Object event) {
        final Document payload = Document.parse(objectMapper.convertValue(event, com.fasterxml.jackson.databind.node.ObjectNode.class).toString());
        events().insertOne(new Document("timestamp", new Date())
                .append("producer", nodeId.getNodeId())
                .append("event_class", event.getClass().getCanonicalName())
                .append("payload", payload));
    }

    /** Posts the events stored since the last run by other producers, oldest first. */
    @Override
    public void doRun() {
        for (Document event : events().find(Filters.and(Filters.gt("_id", lastSeen), Filters.ne("producer", nodeId.getNodeId()))).sort(Sorts.ascending("_id"))) {
            lastSeen = event.getObjectId("_id");
            try {
                eventBus.post(objectMapper.readValue(event.get("payload", Document.class).toJson(), Class.forName(event.getString("event_class"))));
            } catch (Exception e) {
                LOG.warn("Unable to post cluster event {}", event.getString("event_class"), e);
            }
        }
    }

    @Override
    public boolean runsForever() {
        return false;
    }

    @Override
    public boolean stopOnGracefulShutdown() {
        return true;
    }

    @Override
    public boolean masterOnly() {
        return false;
    }

    @Override
    public boolean startOnThisNode() {
        return true;
    }

    @Override
    public boolean isDaemon() {
        return true;
    }

    @Override
    public int getInitialDelaySeconds() {
        return 0;
    }

    @Override
    public int getPeriodSeconds() {
        return 1;
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }
}
