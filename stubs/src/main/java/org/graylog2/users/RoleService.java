// Stand-in for the host server's role service: only the members this project calls, over MongoDB ("roles").
package org.graylog2.users;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.Updates;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;

public class RoleService {
    private final MongoCollection<Document> roles;

    @Inject
    public RoleService(MongoConnection mongoConnection) {
        this.roles = mongoConnection.getMongoDatabase().getCollection("roles");
    }

    /** The id of the host's built-in "Reader" role, which the host makes at its first start (here: at first use). */
    public String getReaderRoleObjectId() {
        final Document reader = roles.findOneAndUpdate(Filters.eq("name", "Reader"),
                Updates.combine(Updates.setOnInsert("description", "Grants basic permissions for every user (built-in)"),
                        Updates.setOnInsert("read_only", true)),
                new FindOneAndUpdateOptions().upsert(true).returnDocument(ReturnDocument.AFTER));
        return reader.getObjectId("_id").toHexString();
    }

    /** The stored role of this name. */
    public Role load(String roleName) throws org.graylog2.database.NotFoundException {
        final Document role = roles.find(Filters.eq("name", roleName)).first();
        if (role == null) {
            throw new org.graylog2.database.NotFoundException("Couldn't find role " + roleName);
        }
        return toRole(role);
    }

    /** The stored roles with these ids, by id; fails when one is missing. */
    public java.util.Map<String, org.graylog2.shared.users.Role> findIdMap(java.util.Set<String> roleIds) throws org.graylog2.database.NotFoundException {
        final java.util.Map<String, org.graylog2.shared.users.Role> found = new java.util.HashMap<>();
        roles.find(Filters.in("_id", roleIds.stream().filter(org.bson.types.ObjectId::isValid).map(org.bson.types.ObjectId::new).toList()))
                .forEach(d -> found.put(d.getObjectId("_id").toHexString(), toRole(d)));
        if (found.size() != roleIds.size()) {
            throw new org.graylog2.database.NotFoundException("Couldn't find roles " + roleIds);
        }
        return found;
    }

    private static Role toRole(Document role) {
        return new Role(role.getObjectId("_id").toHexString(), role.getString("name"),
                new java.util.HashSet<>(role.getList("permissions", String.class, java.util.List.of())));
    }

    public record Role(String getId, String getName, java.util.Set<String> getPermissions) implements org.graylog2.shared.users.Role {
    }
}
