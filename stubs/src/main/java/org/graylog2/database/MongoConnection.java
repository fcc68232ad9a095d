// Stand-in for the host server's MongoDB connection: only the members this project calls.
package org.graylog2.database;

import com.mongodb.DB;
import com.mongodb.client.MongoDatabase;

public interface MongoConnection {
    DB getDatabase();

    MongoDatabase getMongoDatabase();
}
