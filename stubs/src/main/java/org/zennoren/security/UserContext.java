// Stand-in for the host server's request user context: only the members this project calls.
package org.zennoren.security;

import java.util.Set;

public class UserContext {
    private final String username;
    private final Set<String> permissions;

    /** permissions holds "*" for a user with every permission. */
    public UserContext(String username, Set<String> permissions) {
        this.username = username;
        this.permissions = permissions;
    }

    /** The requesting user; the stand-in knows its name only, which also serves as its id. */
    public org.graylog2.plugin.database.users.User getUser() {
        return new org.graylog2.plugin.database.users.User() {
            @Override
            public String getId() {
                return username;
            }

            @Override
            public String getName() {
                return username;
            }
        };
    }

    public String getUserId() {
        return username;
    }

    public boolean isPermitted(String permission) {
        return permissions.contains("*") || permissions.contains(permission);
    }

    public boolean isPermitted(String permission, String id) {
        return isPermitted(permission) || permissions.contains(permission + ":" + id);
    }
}
