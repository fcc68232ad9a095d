// Stand-in for the host server's notification service: notifications live in the "notifications"
// collection, at most one per type.
package org.graylog2.notifications;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.graylog2.database.MongoConnection;

@Singleton
public class NotificationService {
    private final MongoCollection<Document> collection;

    @Inject
    public NotificationService(MongoConnection mongoConnection) {
        this.collection = mongoConnection.getMongoDatabase().getCollection("notifications");
    }

    public Notification buildNow() {
        return new Notification();
    }

    /** Stores the notification unless one of its type is already there; true when stored. */
    public boolean publishIfFirst(Notification notification) {
        if (collection.find(Filters.eq("type", notification.getType().name())).first() != null) {
            return false;
        }
        collection.insertOne(new Document("type", notification.getType().name())
                .append("severity", notification.getSeverity() == null ? null : notification.getSeverity().name())
                .append("node_id", notification.getNode())
                .append("timestamp", notification.getTimestamp().toDate())
                .append("details", new Document(notification.getDetails())));
        return true;
    }

    public boolean fixed(Notification.Type type) {
        return collection.deleteMany(Filters.eq("type", type.name())).getDeletedCount() > 0;
    }
}
