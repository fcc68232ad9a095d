// Stand-in for the host server's user: only the members this project calls.
package org.graylog2.plugin.database.users;

public interface User {
    String getId();

    String getName();

    default String getEmail() {
        return null;
    }

    default java.util.Optional<String> getFirstName() {
        return java.util.Optional.empty();
    }

    default java.util.Optional<String> getLastName() {
        return java.util.Optional.empty();
    }

    /** The id of the authentication backend that provisioned this user; null for local users. */
    default String getAuthServiceId() {
        return null;
    }

    /** The user's id in that backend, base64-encoded. */
    default String getAuthServiceUid() {
        return null;
    }

    enum AccountStatus {
        ENABLED, DISABLED
    }
}
