// Stand-in for the host server's role: only the members this project calls.
package org.graylog2.shared.users;

import java.util.Set;

public interface Role {
    String getId();

    String getName();

    Set<String> getPermissions();
}
