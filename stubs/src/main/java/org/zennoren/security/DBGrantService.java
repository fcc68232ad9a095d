// Stand-in for the host server's store of grants in MongoDB ("grants"): only the members this project calls.
package org.zennoren.security;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.zennoren.grn.GRN;

public class DBGrantService {
    private final MongoCollection<Document> grants;

    @Inject
    public DBGrantService(MongoConnection mongoConnection) {
        this.grants = mongoConnection.getMongoDatabase().getCollection("grants");
    }

    /** Removes every grant held by the grantee; returns the number removed. */
    public int deleteForGrantee(GRN grantee) {
        return (int) grants.deleteMany(Filters.eq("grantee", grantee.toString())).getDeletedCount();
    }
}
