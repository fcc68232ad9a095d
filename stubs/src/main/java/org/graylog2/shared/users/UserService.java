// Stand-in for the host server's user store over MongoDB ("users"): only the members this project calls.
package org.graylog2.shared.users;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.database.users.User;

public class UserService {
    private final MongoCollection<Document> users;

    @Inject
    public UserService(MongoConnection mongoConnection) {
        this.users = mongoConnection.getMongoDatabase().getCollection("users");
    }

    @Nullable
    public User load(String username) {
        return find(Filters.eq("username", username));
    }

    @Nullable
    public User loadById(String id) {
        return ObjectId.isValid(id) ? find(Filters.eq("_id", new ObjectId(id))) : null;
    }

    private User find(Bson filter) {
        final Document doc = users.find(filter).first();
        if (doc == null) {
            return null;
        }
        return new User() {
            @Override
            public String getId() {
                return doc.getObjectId("_id").toHexString();
            }

            @Override
            public String getName() {
                return doc.getString("username");
            }

            @Override
            public String getEmail() {
                return doc.getString("email");
            }
        };
    }
}
