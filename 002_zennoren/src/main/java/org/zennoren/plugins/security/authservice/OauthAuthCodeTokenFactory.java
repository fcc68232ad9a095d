/*
 * Reads an authorization code from a JSON body and wraps it in a bearer token typed
 * "authorization-code". The token's actor is the system actor of the injected node.
 */
package org.zennoren.plugins.security.authservice;

import com.fasterxml.jackson.databind.JsonNode;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.graylog2.audit.AuditActor;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.shared.security.ActorAwareAuthenticationToken;
import org.graylog2.shared.security.ActorAwareAuthenticationTokenFactory;
import org.graylog2.shared.security.TypedBearerToken;

public class OauthAuthCodeTokenFactory implements ActorAwareAuthenticationTokenFactory {

    private final NodeId nodeId;

    @Inject
    public OauthAuthCodeTokenFactory(NodeId nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public ActorAwareAuthenticationToken forRequestBody(JsonNode jsonBody) {
        // path() never returns null: an absent field gives a missing node whose text is empty, so
        // the isEmpty check below covers both absent and blank codes.
        final String authCode = jsonBody.path("authorization_code").asText();
        if (StringUtils.isEmpty(authCode)) {
            // The delegating factory catches this exception type to fall back to username/password
            // login.
            throw new IllegalArgumentException("Required property 'authorization_code' is missing.");
        }
        return new TypedBearerToken(authCode, AuditActor.system(nodeId), "authorization-code");
    }
}
