// Stand-in for the host server's entity ownership: an "own" grant per new entity in the "grants" collection.
package org.zennoren.security.entities;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.database.users.User;
import org.zennoren.grn.GRNType;

public class EntityOwnershipService {
    private final MongoCollection<Document> grants;

    @Inject
    public EntityOwnershipService(MongoConnection mongoConnection) {
        this.grants = mongoConnection.getMongoDatabase().getCollection("grants");
    }

    public void registerNewEntity(String id, User user, GRNType grnType) {
        grants.insertOne(new Document("grantee", "grn::::user:" + user.getId())
                .append("capability", "own")
                .append("target", grnType.toGRN(id)));
    }

    /** Removes every grant on the entity. */
    public void unregisterEntity(String id, GRNType grnType) {
        grants.deleteMany(Filters.eq("target", grnType.toGRN(id)));
    }
}
