// Stand-in for the host server's LDAP user entry found by a search: only the members this project calls.
package org.zennoren.security.authservice.ldap;

import java.util.List;

public record LDAPUser(String dn, String uniqueId, String base64UniqueId, String username, String fullName, List<String> emails) {
}
