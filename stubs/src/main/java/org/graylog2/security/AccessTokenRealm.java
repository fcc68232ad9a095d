// Stand-in for the host server's access token login: user name = the token, password = "token".
package org.graylog2.security;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.realm.AuthenticatingRealm;

public class AccessTokenRealm extends AuthenticatingRealm {
    private final AccessTokenService accessTokenService;

    public AccessTokenRealm(AccessTokenService accessTokenService) {
        this.accessTokenService = accessTokenService;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authenticationToken) {
        final UsernamePasswordToken token = (UsernamePasswordToken) authenticationToken;
        if (!"token".equals(new String(token.getPassword()))) {
            return null;
        }
        // Unlike the host's realm, this stub neither checks that the user exists nor records the
        // token's use.
        return accessTokenService.load(token.getUsername())
                .map(accessToken -> new SimpleAuthenticationInfo(accessToken.getUserName(), "token", getName()))
                .orElse(null);
    }
}
