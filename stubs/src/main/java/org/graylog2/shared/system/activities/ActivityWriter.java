// Stand-in for the host server's activity writer: stores system messages in "system_messages".
package org.graylog2.shared.system.activities;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.graylog2.database.MongoConnection;

@Singleton
public class ActivityWriter {
    private final MongoConnection mongoConnection;

    @Inject
    public ActivityWriter(MongoConnection mongoConnection) {
        this.mongoConnection = mongoConnection;
    }

    public void write(Activity activity) {
        mongoConnection.getMongoDatabase().getCollection("system_messages").insertOne(new Document("content", activity.message())
                .append("caller", activity.caller().getCanonicalName()).append("timestamp", new Date()));
    }
}
