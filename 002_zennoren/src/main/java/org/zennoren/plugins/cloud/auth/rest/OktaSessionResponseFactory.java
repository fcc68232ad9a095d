/*
 * Replaces the default session response with one that also carries the session's id token. It
 * reads the expiry through the inherited getValidUntil, takes the session id and the "username"
 * attribute as strings, and reads the "id-token" attribute.
 */
package org.zennoren.plugins.cloud.auth.rest;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import javax.inject.Inject;

import org.apache.shiro.session.Session;
import org.graylog2.rest.models.system.sessions.responses.DefaultSessionResponseFactory;
import org.graylog2.rest.models.system.sessions.responses.SessionResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OktaSessionResponseFactory extends DefaultSessionResponseFactory {
    private static final Logger log = LoggerFactory.getLogger(OktaSessionResponseFactory.class);

    @Inject
    public OktaSessionResponseFactory(ObjectMapper objectMapper) {
        super(objectMapper);
    }

    @Override
    public SessionResponse forSession(Session session) {
        Date validUntil = getValidUntil(session);
        String id = session.getId().toString();
        // String.valueOf turns a missing attribute into the text "null", so username is never a
        // null reference.
        String username = String.valueOf(session.getAttribute("username"));

        Object idToken = session.getAttribute("id-token");
        // A missing token is only logged and does not stop the response. The token is then passed
        // on as the text "null" from String.valueOf.
        if (idToken == null) {
            log.error("Unable to extract idToken from session. Make sure that the <{}> auth service backend was used.", "okta");
        }

        return OktaSessionResponse.create(
                validUntil,
                id,
                username,
                String.valueOf(idToken));
    }
}
