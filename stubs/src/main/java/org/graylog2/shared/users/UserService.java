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

    /** Every stored user. */
    public java.util.List<User> loadAll() {
        final java.util.List<User> all = new java.util.ArrayList<>();
        users.find().forEach(d -> all.add(loadById(d.getObjectId("_id").toHexString())));
        return all;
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

            @Override
            public String getFullName() {
                return doc.get("full_name") != null ? doc.getString("full_name") : getName();
            }

            @Override
            public boolean isServiceAccount() {
                return Boolean.TRUE.equals(doc.getBoolean("service_account"));
            }

            @Override
            public AccountStatus getAccountStatus() {
                return "disabled".equals(doc.getString("account_status")) ? AccountStatus.DISABLED : AccountStatus.ENABLED;
            }

            @Override
            public java.util.Set<String> getRoleIds() {
                return new java.util.LinkedHashSet<>(doc.getList("roles", String.class, java.util.List.of()));
            }
        };
    }
}
