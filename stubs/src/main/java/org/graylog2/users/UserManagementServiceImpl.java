// Stand-in for the host server's user management over MongoDB ("users"): only the members this project calls.
package org.graylog2.users;

import com.google.common.eventbus.EventBus;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.graylog2.Configuration;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.database.ValidationException;
import org.graylog2.plugin.database.users.User;
import org.graylog2.security.AccessTokenService;
import org.graylog2.security.InMemoryRolePermissionResolver;
import org.graylog2.shared.users.ChangeUserRequest;
import org.graylog2.shared.users.UserManagementService;
import org.zennoren.grn.GRNRegistry;
import org.zennoren.security.PermissionAndRoleResolver;

public class UserManagementServiceImpl implements UserManagementService {
    private final MongoCollection<Document> users;
    private final UserImpl.Factory userFactory;

    @Inject
    public UserManagementServiceImpl(MongoConnection mongoConnection, Configuration configuration, RoleService roleService,
                                     AccessTokenService accessTokenService, UserImpl.Factory userFactory,
                                     InMemoryRolePermissionResolver inMemoryRolePermissionResolver, EventBus serverEventBus,
                                     GRNRegistry grnRegistry, PermissionAndRoleResolver permissionAndRoleResolver) {
        // Only the connection and the user factory are kept; the other arguments are ignored, so
        // saving here validates nothing, posts no events and touches no roles, tokens or
        // permissions.
        this.users = mongoConnection.getMongoDatabase().getCollection("users");
        this.userFactory = userFactory;
    }

    @Override
    public User create() {
        return userFactory.create(UserServiceImpl.initialUserFields());
    }

    @Override
    public String create(User user) throws ValidationException {
        return save(user);
    }

    /** Stores the user's fields (a new id for a new user) and returns its id. */
    public String save(User user) {
        final Map<String, Object> fields = ((UserImpl) user).getFields();
        final Document doc = new Document(fields);
        doc.remove("password");
        final ObjectId id = user.getId() == null ? new ObjectId() : new ObjectId(user.getId());
        doc.put("_id", id);
        users.replaceOne(Filters.eq("_id", id), doc, new ReplaceOptions().upsert(true));
        fields.put("_id", id);
        return id.toHexString();
    }

    @Override
    public String update(User user, ChangeUserRequest request) throws ValidationException {
        // The change request is ignored; the user's current fields are stored as they stand.
        return save(user);
    }

    @Override
    public void setUserStatus(User user, User.AccountStatus status) throws ValidationException {
        ((UserImpl) user).getFields().put("account_status", status.name().toLowerCase(java.util.Locale.ROOT));
        save(user);
    }

    /** The host checks the stored password hash; this stand-in keeps no passwords. */
    @Override
    public boolean isUserPassword(User user, String password) {
        return false;
    }

    @Override
    public void changePassword(User user, String newPassword) throws ValidationException {
        throw new UnsupportedOperationException("This stand-in keeps no passwords");
    }

    @Override
    public void changePassword(User user, String oldPassword, String newPassword) throws ValidationException {
        throw new UnsupportedOperationException("This stand-in keeps no passwords");
    }

    @Override
    public User load(String username) {
        return find(Filters.eq("username", username));
    }

    @Override
    public User loadById(String id) {
        return ObjectId.isValid(id) ? find(Filters.eq("_id", new ObjectId(id))) : null;
    }

    @Override
    public int delete(String username) {
        return (int) users.deleteMany(Filters.eq("username", username)).getDeletedCount();
    }

    @Override
    public int deleteById(String id) {
        return ObjectId.isValid(id) ? (int) users.deleteOne(Filters.eq("_id", new ObjectId(id))).getDeletedCount() : 0;
    }

    private User find(Bson filter) {
        final Document doc = users.find(filter).first();
        if (doc != null && doc.get("roles") instanceof List<?> roles) {
            doc.put("roles", List.copyOf(roles));
        }
        return doc == null ? null : userFactory.create(doc);
    }
}
