/*
 * Turns a JSON request body into a bearer token for the authorization-code flow, reading its
 * "authorization_code" property and attributing the token to this node's system actor.
 */
package org.zennoren.plugins.cloud.auth;

import com.fasterxml.jackson.databind.JsonNode;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.graylog2.audit.AuditActor;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.shared.security.ActorAwareAuthenticationToken;
import org.graylog2.shared.security.ActorAwareAuthenticationTokenFactory;
import org.graylog2.shared.security.TypedBearerToken;

/**
 * Creates an "authorization-code" bearer token from the request body's authorization code.
 */
public class AuthCodeTokenFactory implements ActorAwareAuthenticationTokenFactory {
    private final NodeId nodeId;

    @Inject
    public AuthCodeTokenFactory(NodeId nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public ActorAwareAuthenticationToken forRequestBody(JsonNode jsonBody) {
        // Jackson's path() gives empty text for a missing property, so an absent property and an
        // empty string are both rejected below.
        final String authCode = jsonBody.path("authorization_code").asText();
        if (StringUtils.isEmpty(authCode)) {
            throw new IllegalArgumentException("Required property 'authorization_code' is missing.");
        }
        // The raw code is passed through unchanged, together with the "authorization-code" type
        // label.
        return new TypedBearerToken(authCode, AuditActor.system(nodeId), "authorization-code");
    }
}
