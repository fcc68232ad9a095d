// Stand-in for the host server's permission value: only the members this project calls.
package org.graylog2.plugin.security;

public class Permission {
    private final String permission;
    private final String description;

    private Permission(String permission, String description) {
        this.permission = permission;
        this.description = description;
    }

    public static Permission create(String permission, String description) {
        return new Permission(permission, description);
    }

    public String permission() {
        return permission;
    }

    public String description() {
        return description;
    }
}
