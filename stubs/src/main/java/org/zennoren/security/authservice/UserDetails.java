// Stand-in for the host server's user details an authentication backend hands to the provisioner: only the members this project calls.
package org.zennoren.security.authservice;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

public record UserDetails(@Nullable String databaseIdValue, String authServiceType, String authServiceId,
                          String base64AuthServiceUid, String username, boolean accountIsEnabled,
                          String email, @Nullable String firstName, @Nullable String lastName, String fullName,
                          boolean isExternal, Set<String> defaultRoles, Set<String> groupsFromAuthN) {
    public Optional<String> databaseId() {
        return Optional.ofNullable(databaseIdValue);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().databaseId(databaseIdValue).authServiceType(authServiceType).authServiceId(authServiceId)
                .base64AuthServiceUid(base64AuthServiceUid).username(username).accountIsEnabled(accountIsEnabled)
                .email(email).firstName(firstName).lastName(lastName).fullName(fullName).isExternal(isExternal)
                .defaultRoles(defaultRoles).groupsFromAuthN(groupsFromAuthN);
    }

    public static class Builder {
        private String databaseId;
        private String authServiceType;
        private String authServiceId;
        private String base64AuthServiceUid;
        private String username;
        private boolean accountIsEnabled = true;
        private String email;
        private String firstName;
        private String lastName;
        private String fullName;
        private boolean isExternal;
        private Set<String> defaultRoles = Set.of();
        private Set<String> groupsFromAuthN = Set.of();

        public Builder databaseId(@Nullable String v) { databaseId = v; return this; }
        public Builder authServiceType(String v) { authServiceType = v; return this; }
        public Builder authServiceId(String v) { authServiceId = v; return this; }
        public Builder base64AuthServiceUid(String v) { base64AuthServiceUid = v; return this; }
        public Builder username(String v) { username = v; return this; }
        public Builder accountIsEnabled(boolean v) { accountIsEnabled = v; return this; }
        public Builder email(String v) { email = v; return this; }
        public Builder firstName(@Nullable String v) { firstName = v; return this; }
        public Builder lastName(@Nullable String v) { lastName = v; return this; }
        public Builder fullName(String v) { fullName = v; return this; }
        public Builder isExternal(boolean v) { isExternal = v; return this; }
        public Builder defaultRoles(Set<String> v) { defaultRoles = Set.copyOf(v); return this; }
        public Builder groupsFromAuthN(Set<String> v) { groupsFromAuthN = Set.copyOf(v); return this; }

        public UserDetails build() {
            return new UserDetails(databaseId, authServiceType, authServiceId, base64AuthServiceUid, username,
                    accountIsEnabled, email, firstName, lastName, fullName, isExternal, defaultRoles, groupsFromAuthN);
        }
    }
}
