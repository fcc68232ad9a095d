// Stand-in for the host server's user: only the members this project calls.
package org.graylog2.plugin.database.users;

public interface User {
    String getId();

    String getName();

    default String getEmail() {
        return null;
    }
}
