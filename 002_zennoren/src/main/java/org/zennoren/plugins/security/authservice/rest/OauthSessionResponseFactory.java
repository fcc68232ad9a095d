/*
 * Turns a Shiro session into the OAuth session response. It reads the session id, the "username"
 * attribute and an optional "id-token" attribute, and combines them with the expiry time from the
 * inherited getValidUntil.
 */
package org.zennoren.plugins.security.authservice.rest;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import javax.inject.Inject;

import org.apache.shiro.session.Session;
import org.graylog2.rest.models.system.sessions.responses.DefaultSessionResponseFactory;
import org.graylog2.rest.models.system.sessions.responses.SessionResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OauthSessionResponseFactory extends DefaultSessionResponseFactory {

    private static final Logger log = LoggerFactory.getLogger(OauthSessionResponseFactory.class);

    @Inject
    public OauthSessionResponseFactory(ObjectMapper objectMapper) {
        super(objectMapper);
    }

    @Override
    public SessionResponse forSession(Session session) {
        final Date validUntil = getValidUntil(session);
        final String id = session.getId().toString();
        // String.valueOf turns a missing attribute into the text "null". The result is never null,
        // so OauthSessionResponse.create's null check on username cannot fail here.
        final String username = String.valueOf(session.getAttribute("username"));
        final Object idToken = session.getAttribute("id-token");
        // An absent token stays null, which is allowed for idToken. Any other value is converted
        // with its toString.
        final String idTokenString = null == idToken ? null : String.valueOf(idToken);

        return OauthSessionResponse.create(validUntil, id, username, idTokenString);
    }

}
