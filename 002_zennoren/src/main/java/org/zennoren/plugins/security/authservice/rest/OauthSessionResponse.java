/*
 * Login session response extended with an ID token. Instances come only from create.
 */
package org.zennoren.plugins.security.authservice.rest;

import com.google.auto.value.AutoValue;

import java.util.Date;

import javax.annotation.Nullable;

import org.graylog2.rest.models.system.sessions.responses.SessionResponse;

/**
 * Session login response that also carries the ID token of an OAuth/OIDC login.
 */
@AutoValue
public abstract class OauthSessionResponse extends SessionResponse {
    @Override
    public abstract Date validUntil();

    @Override
    public abstract String sessionId();

    @Override
    public abstract String username();

    /**
     * May be null. The other three values are not marked nullable.
     */
    @Nullable
    public abstract String idToken();

    public static OauthSessionResponse create(Date validUntil, String sessionId, String username, @Nullable String idToken) {
        return new AutoValue_OauthSessionResponse(validUntil, sessionId, username, idToken);
    }
}
