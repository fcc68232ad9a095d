// Stand-in for the host server's exception for an authentication service that cannot be reached.
package org.graylog2.shared.security;

import org.apache.shiro.authc.AuthenticationException;

public class AuthenticationServiceUnavailableException extends AuthenticationException {
    public AuthenticationServiceUnavailableException(Throwable cause) {
        super(cause);
    }
}
