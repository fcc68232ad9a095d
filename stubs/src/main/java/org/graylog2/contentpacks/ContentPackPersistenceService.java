// Stand-in for the host server's content pack store (collection "content_packs"; a pack is a document with
// "id", "rev", "name" and its entities): only the members this project calls.
package org.graylog2.contentpacks;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.graylog2.database.MongoConnection;

import javax.inject.Inject;
import java.util.List;

public class ContentPackPersistenceService {
    private final MongoCollection<Document> collection;

    @Inject
    public ContentPackPersistenceService(MongoConnection mongoConnection) {
        this.collection = mongoConnection.getMongoDatabase().getCollection("content_packs");
    }

    public Iterable<Document> aggregate(List<Bson> pipeline) {
        return collection.aggregate(pipeline);
    }

    /** Stores a content pack revision unless that id and revision are stored already; false then. */
    public boolean insert(Document contentPack) {
        if (collection.find(Filters.and(Filters.eq("id", contentPack.get("id")), Filters.eq("rev", contentPack.get("rev")))).first() != null) {
            return false;
        }
        collection.insertOne(contentPack);
        return true;
    }

    public long deleteById(String id) {
        return collection.deleteMany(Filters.eq("id", id)).getDeletedCount();
    }
}
