// Stand-in for the host server's access token store over MongoDB ("access_tokens"): only the members this project calls.
package org.graylog2.security;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;

public class AccessTokenService {
    private final MongoCollection<Document> tokens;

    @Inject
    public AccessTokenService(MongoConnection mongoConnection) {
        this.tokens = mongoConnection.getMongoDatabase().getCollection("access_tokens");
    }

    public AccessToken create(String userName, String name) {
        final Document doc = new Document("username", userName).append("name", name)
                .append("token", UUID.randomUUID().toString().replace("-", ""));
        tokens.insertOne(doc);
        return new AccessToken(doc.getObjectId("_id").toHexString(), userName, name, doc.getString("token"));
    }

    /** The token with this value, if it still exists. */
    public Optional<AccessToken> load(String token) {
        return Optional.ofNullable(tokens.find(Filters.eq("token", token)).first()).map(d ->
                new AccessToken(d.getObjectId("_id").toHexString(), d.getString("username"), d.getString("name"), token));
    }

    public int destroy(AccessToken accessToken) {
        return (int) tokens.deleteOne(Filters.eq("_id", new ObjectId(accessToken.id()))).getDeletedCount();
    }
}
