// Stand-in for the host server's MongoDB connection, over the real driver and the configured URI.
package org.graylog2.database;

import com.mongodb.ConnectionString;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoDatabase;

public class MongoConnectionImpl implements MongoConnection {
    private final MongoClient client;
    private final String databaseName;

    public MongoConnectionImpl(String mongodbUri) {
        this.client = new MongoClient(new MongoClientURI(mongodbUri));
        final String name = new ConnectionString(mongodbUri).getDatabase();
        this.databaseName = name == null ? "graylog" : name;
    }

    @Override
    @SuppressWarnings("deprecation")
    public DB getDatabase() {
        return client.getDB(databaseName);
    }

    @Override
    public MongoDatabase getMongoDatabase() {
        return client.getDatabase(databaseName);
    }

    public void close() {
        client.close();
    }
}
