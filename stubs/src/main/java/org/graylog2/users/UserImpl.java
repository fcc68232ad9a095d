// Stand-in for the host server's user: a user held as its stored MongoDB ("users") fields.
package org.graylog2.users;

import com.google.inject.assistedinject.Assisted;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.graylog2.plugin.database.users.User;

public class UserImpl implements User {
    protected final Map<String, Object> fields;

    public interface Factory {
        UserImpl create(Map<String, Object> fields);
    }

    @Inject
    public UserImpl(@Assisted Map<String, Object> fields) {
        this.fields = new HashMap<>(fields);
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    @Override
    public String getId() {
        final Object id = fields.get("_id");
        return id instanceof ObjectId objectId ? objectId.toHexString() : (String) id;
    }

    @Override
    public String getName() {
        return (String) fields.get("username");
    }

    @Override
    public String getEmail() {
        return (String) fields.get("email");
    }

    @Override
    public Optional<String> getFirstName() {
        return Optional.ofNullable((String) fields.get("first_name"));
    }

    @Override
    public Optional<String> getLastName() {
        return Optional.ofNullable((String) fields.get("last_name"));
    }

    @Override
    public String getAuthServiceId() {
        return (String) fields.get("auth_service_id");
    }

    @Override
    public String getAuthServiceUid() {
        return (String) fields.get("auth_service_uid");
    }

    @Override
    public String getFullName() {
        return (String) fields.getOrDefault("full_name", getName());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<String> getRoleIds() {
        return new LinkedHashSet<>((Collection<String>) fields.getOrDefault("roles", Set.of()));
    }

    public AccountStatus getAccountStatus() {
        return "disabled".equals(fields.get("account_status")) ? AccountStatus.DISABLED : AccountStatus.ENABLED;
    }
}
