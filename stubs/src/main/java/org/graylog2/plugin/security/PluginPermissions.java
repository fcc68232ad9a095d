// Stand-in for the host server's plugin permission set: only the members this project calls.
package org.graylog2.plugin.security;

import java.util.Collections;
import java.util.Set;

import org.zennoren.security.authzroles.BuiltinRole;

public interface PluginPermissions {
    Set<Permission> permissions();

    Set<Permission> readerBasePermissions();

    default Set<BuiltinRole> builtinRoles() {
        return Collections.emptySet();
    }
}
