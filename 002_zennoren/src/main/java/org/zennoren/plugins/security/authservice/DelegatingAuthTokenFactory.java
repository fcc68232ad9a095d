/*
 * Turns a JSON request body into an authentication token by trying the authorization-code factory
 * first. When that factory throws IllegalArgumentException, the same body goes to the
 * username/password factory instead.
 */
package org.zennoren.plugins.security.authservice;

import com.fasterxml.jackson.databind.JsonNode;

import javax.inject.Inject;

import org.graylog2.plugin.system.NodeId;
import org.graylog2.shared.security.ActorAwareAuthenticationToken;
import org.graylog2.shared.security.ActorAwareAuthenticationTokenFactory;
import org.graylog2.shared.security.ActorAwareUsernamePasswordTokenFactory;

/**
 * Creates an authorization code token if the request body carries one and
 * falls back to a username/password token otherwise.
 */
public class DelegatingAuthTokenFactory implements ActorAwareAuthenticationTokenFactory {

    private final NodeId nodeId;

    @Inject
    public DelegatingAuthTokenFactory(NodeId nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public ActorAwareAuthenticationToken forRequestBody(JsonNode jsonBody) {
        // Both factories are built anew on each call, so the only state kept between requests is
        // the injected nodeId.
        OauthAuthCodeTokenFactory oauthAuthCodeTokenFactory = new OauthAuthCodeTokenFactory(nodeId);
        ActorAwareUsernamePasswordTokenFactory usernamePasswordTokenFactory = new ActorAwareUsernamePasswordTokenFactory();
        ActorAwareAuthenticationToken token = null;
        try {
            token = oauthAuthCodeTokenFactory.forRequestBody(jsonBody);
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException from the first factory selects this path, for example a
            // body with no authorization_code or an empty one. Exceptions thrown by this fallback
            // reach the caller unchanged.
            token = usernamePasswordTokenFactory.forRequestBody(jsonBody);
        }

        return token;
    }
}
