// Stand-in for the host server's default session response factory: valid until last access plus the session timeout.
package org.graylog2.rest.models.system.sessions.responses;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import javax.inject.Inject;

import org.apache.shiro.session.Session;

public class DefaultSessionResponseFactory implements SessionResponseFactory {
    @Inject
    public DefaultSessionResponseFactory(ObjectMapper objectMapper) {
    }

    protected Date getValidUntil(Session session) {
        return new Date(session.getLastAccessTime().getTime() + session.getTimeout());
    }

    @Override
    public SessionResponse forSession(Session session) {
        final Date validUntil = getValidUntil(session);
        final String id = session.getId().toString();
        final String username = String.valueOf(session.getAttribute("username"));
        return new SessionResponse() {
            public Date validUntil() { return validUntil; }
            public String sessionId() { return id; }
            public String username() { return username; }
        };
    }
}
