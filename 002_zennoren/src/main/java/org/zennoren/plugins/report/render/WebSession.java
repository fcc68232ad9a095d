package org.zennoren.plugins.report.render;

import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.graylog2.security.AccessToken;

/**
 * A web session of the report user, logged in with an access token (user name: the token,
 * password: "token"); the browser presents its session id as the "authentication" cookie.
 */
public class WebSession {
    private final String user;
    private final AccessToken accessToken;
    private final Subject subject;

    public WebSession(String user, AccessToken accessToken, Subject subject) {
        this.user = user;
        this.accessToken = accessToken;
        this.subject = subject;
    }

    public void login() {
        subject.login(new UsernamePasswordToken(accessToken.getToken(), "token", "127.0.0.1"));
    }

    public Session getSession() {
        return subject.getSession();
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getUser() {
        return user;
    }
}
