// Stand-in for the host server's migration helpers: built-in roles and users in MongoDB ("roles", "users").
package org.graylog2.migrations;

import com.google.common.hash.Hashing;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;

public class MigrationHelpers {
    private final MongoCollection<Document> roles;
    private final MongoCollection<Document> users;

    @Inject
    public MigrationHelpers(MongoConnection mongoConnection) {
        this.roles = mongoConnection.getMongoDatabase().getCollection("roles");
        this.users = mongoConnection.getMongoDatabase().getCollection("users");
    }

    /** Creates the read-only role, or brings an existing one's description and permissions up to date; returns its id. */
    public String ensureBuiltinRole(String roleName, String description, Set<String> expectedPermissions) {
        final List<String> permissions = new ArrayList<>(expectedPermissions);
        final Document existing = roles.find(Filters.eq("name", roleName)).first();
        if (existing != null) {
            roles.updateOne(Filters.eq("_id", existing.getObjectId("_id")),
                    Updates.combine(Updates.set("description", description), Updates.set("permissions", permissions)));
            return existing.getObjectId("_id").toHexString();
        }
        final Document role = new Document("name", roleName).append("description", description)
                .append("permissions", permissions).append("read_only", true);
        roles.insertOne(role);
        return role.getObjectId("_id").toHexString();
    }

    public String ensureUser(String userName, String password, String firstName, String lastName, String email,
                             Set<String> expectedRoles) {
        return ensureUser(userName, password, firstName, lastName, email, expectedRoles, false);
    }

    /**
     * Creates the user with the roles (role ids), or brings an existing user's names, email and roles up to date;
     * an existing user keeps the password. Returns the user's id.
     */
    public String ensureUser(String userName, String password, String firstName, String lastName, String email,
                             Set<String> expectedRoles, boolean isServiceAccount) {
        final List<String> roleIds = List.copyOf(expectedRoles);
        final Document existing = users.find(Filters.eq("username", userName)).first();
        if (existing != null) {
            users.updateOne(Filters.eq("_id", existing.getObjectId("_id")), Updates.combine(
                    Updates.set("first_name", firstName), Updates.set("last_name", lastName), Updates.set("email", email),
                    Updates.set("roles", roleIds), Updates.set("service_account", isServiceAccount)));
            return existing.getObjectId("_id").toHexString();
        }
        // This stub stores the password as a plain SHA-256 hex digest, not through the server's
        // configurable password hashing.
        final Document user = new Document("username", userName)
                .append("password", Hashing.sha256().hashString(password, StandardCharsets.UTF_8).toString())
                .append("first_name", firstName).append("last_name", lastName).append("email", email)
                .append("roles", roleIds).append("service_account", isServiceAccount);
        users.insertOne(user);
        return user.getObjectId("_id").toHexString();
    }
}
