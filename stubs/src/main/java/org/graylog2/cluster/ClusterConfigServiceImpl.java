// Stand-in for the host server's cluster config service: each value is stored as JSON in the
// "cluster_config" collection under its class name.
package org.graylog2.cluster;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.cluster.ClusterConfigService;

@Singleton
public class ClusterConfigServiceImpl implements ClusterConfigService {
    private final MongoCollection<Document> collection;
    private final ObjectMapper objectMapper;

    @Inject
    public ClusterConfigServiceImpl(MongoConnection mongoConnection, ObjectMapper objectMapper) {
        this.collection = mongoConnection.getMongoDatabase().getCollection("cluster_config");
        this.objectMapper = objectMapper;
    }

    @Override
    public <T> T get(Class<T> type) {
        return get(type.getCanonicalName(), type);
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        final Document document = collection.find(Filters.eq("type", key)).first();
        if (document == null) {
            return null;
        }
        try {
            return objectMapper.readValue(document.getString("payload"), type);
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't read cluster config " + key, e);
        }
    }

    @Override
    public <T> void write(T payload) {
        final String type = typeOf(payload.getClass());
        try {
            // Unlike the host service, which stores the payload as an embedded document and posts
            // a change event on the cluster event bus after each write, this stub stores a JSON
            // string and posts no event.
            collection.replaceOne(Filters.eq("type", type),
                    new Document("type", type).append("payload", objectMapper.writeValueAsString(payload)),
                    new ReplaceOptions().upsert(true));
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't write cluster config " + type, e);
        }
    }

    // AutoValue classes are written as their generated subclass but read by their abstract class.
    private static String typeOf(Class<?> type) {
        Class<?> current = type;
        while (current.getSimpleName().contains("AutoValue_") && current.getSuperclass() != null) {
            current = current.getSuperclass();
        }
        return current.getCanonicalName();
    }

    @Override
    public <T> int remove(Class<T> type) {
        return (int) collection.deleteMany(Filters.eq("type", type.getCanonicalName())).getDeletedCount();
    }
}
