// Stand-in for the host server's LDAP connection settings: servers, system user, encrypted password.
package org.zennoren.security.authservice.ldap;

import java.util.List;

import org.graylog2.security.encryption.EncryptedValue;

public record LDAPConnectorConfig(List<Server> serverList, String systemUsername, EncryptedValue systemPassword) {
    public record Server(String hostname, int port) {
    }
}
