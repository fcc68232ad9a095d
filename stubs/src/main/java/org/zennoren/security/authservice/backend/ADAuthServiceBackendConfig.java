// Stand-in for the host server's Active Directory authentication backend config: only the members this project calls.
package org.zennoren.security.authservice.backend;

import java.util.List;

import org.graylog2.plugin.rest.ValidationResult;
import org.graylog2.security.encryption.EncryptedValue;
import org.zennoren.security.authservice.AuthServiceBackendConfig;
import org.zennoren.security.authservice.ldap.LDAPConnectorConfig;

public record ADAuthServiceBackendConfig(String type, List<LDAPConnectorConfig.Server> servers, String systemUserDn,
                                         EncryptedValue systemUserPassword, String userSearchBase, String userSearchPattern,
                                         String userNameAttribute, String userFullNameAttribute) implements AuthServiceBackendConfig {
    /**
     * The empty body adds no errors, so any config passes here, while the host server's config
     * reports settings it finds missing, such as an empty server list.
     */
    @Override
    public void validate(ValidationResult result) {
    }

    public LDAPConnectorConfig getLDAPConnectorConfig() {
        return new LDAPConnectorConfig(servers, systemUserDn, systemUserPassword);
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private ADAuthServiceBackendConfig c;

        Builder(ADAuthServiceBackendConfig c) { this.c = c; }

        public Builder systemUserPassword(EncryptedValue v) {
            c = new ADAuthServiceBackendConfig(c.type, c.servers, c.systemUserDn, v, c.userSearchBase, c.userSearchPattern,
                    c.userNameAttribute, c.userFullNameAttribute);
            return this;
        }

        public ADAuthServiceBackendConfig build() { return c; }
    }
}
