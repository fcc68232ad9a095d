// Stand-in for the host server's factory of session login responses (a plugin may replace it).
package org.graylog2.rest.models.system.sessions.responses;

import org.apache.shiro.session.Session;

public interface SessionResponseFactory {
    SessionResponse forSession(Session session);
}
