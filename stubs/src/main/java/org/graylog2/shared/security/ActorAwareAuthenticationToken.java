// Stand-in for the host server's login token that names the audit actor of the login.
package org.graylog2.shared.security;

import org.apache.shiro.authc.AuthenticationToken;
import org.graylog2.audit.AuditActor;

public interface ActorAwareAuthenticationToken extends AuthenticationToken {
    AuditActor getActor();
}
