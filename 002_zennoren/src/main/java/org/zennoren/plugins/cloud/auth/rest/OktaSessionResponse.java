package org.zennoren.plugins.cloud.auth.rest;

import java.util.Date;

import org.graylog2.rest.models.system.sessions.responses.SessionResponse;

/** The login session answer with the Okta id token the web interface needs for logout. */
public abstract class OktaSessionResponse extends SessionResponse {
    public abstract String idToken();

    public static OktaSessionResponse create(Date validUntil, String sessionId, String username, String idToken) {
        return new AutoValue_OktaSessionResponse(validUntil, sessionId, username, idToken);
    }
}
