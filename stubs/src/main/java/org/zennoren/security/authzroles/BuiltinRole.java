// Stand-in for the host server's built-in role value: only the members this project calls.
package org.zennoren.security.authzroles;

import java.util.Set;

public record BuiltinRole(String name, String description, Set<String> permissions) {
    public static BuiltinRole create(String name, String description, Set<String> permissions) {
        return new BuiltinRole(name, description, permissions);
    }
}
