// Stand-in for the host server's user store: only the members this project calls.
package org.graylog2.users;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserServiceImpl {
    /** The fields every new user starts with. */
    public static Map<String, Object> initialUserFields() {
        final Map<String, Object> fields = new HashMap<>();
        fields.put("permissions", List.of());
        fields.put("account_status", "enabled");
        return fields;
    }
}
