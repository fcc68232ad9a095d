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

    public boolean isPermitted(String permission) {
        return permissions.contains("*") || permissions.contains(permission);
    }

    public boolean isPermitted(String permission, String id) {
        return isPermitted(permission) || permissions.contains(permission + ":" + id);
    }
}
