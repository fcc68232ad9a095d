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

    default java.util.Set<String> getRoleIds() {
        return java.util.Set.of();
    }

    /** The display name; the username where none is stored. */
    default String getFullName() {
        return getName();
    }

    default boolean isServiceAccount() {
        return false;
    }

    default AccountStatus getAccountStatus() {
        return AccountStatus.ENABLED;
    }

    enum AccountStatus {
        ENABLED, DISABLED
    }
}
