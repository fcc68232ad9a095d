// Stand-in for the host server's audit log: stores each event in the "audit_log" collection.
package org.graylog2.audit;

import java.util.Date;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.graylog2.database.MongoConnection;

@Singleton
public class MongoAuditEventSender implements AuditEventSender {
    private final MongoConnection mongoConnection;

    @Inject
    public MongoAuditEventSender(MongoConnection mongoConnection) {
        this.mongoConnection = mongoConnection;
    }

    @Override
    public void success(AuditActor actor, String type, Map<String, Object> context) {
        write(actor, type, context, true);
    }

    @Override
    public void failure(AuditActor actor, String type, Map<String, Object> context) {
        write(actor, type, context, false);
    }

    /**
     * Stores every event with each context value turned into a string; the host server's default
     * sender, by contrast, drops audit events.
     */
    private void write(AuditActor actor, String type, Map<String, Object> context, boolean success) {
        final Document context_ = new Document();
        context.forEach((k, v) -> context_.append(k, String.valueOf(v)));
        mongoConnection.getMongoDatabase().getCollection("audit_log").insertOne(new Document("actor", actor.urn())
                .append("type", type).append("success", success).append("context", context_).append("timestamp", new Date()));
    }
}
