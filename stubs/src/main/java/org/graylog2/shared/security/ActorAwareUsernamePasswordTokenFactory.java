// Stand-in for the host server's default login token factory: "username" and "password" of the request body.
package org.graylog2.shared.security;

import com.fasterxml.jackson.databind.JsonNode;

import org.apache.shiro.authc.UsernamePasswordToken;
import org.graylog2.audit.AuditActor;

public class ActorAwareUsernamePasswordTokenFactory implements ActorAwareAuthenticationTokenFactory {
    @Override
    public ActorAwareAuthenticationToken forRequestBody(JsonNode jsonBody) {
        final String username = jsonBody.path("username").asText();
        return new Token(username, jsonBody.path("password").asText(), new AuditActor("urn:graylog:user:" + username));
    }

    public static class Token extends UsernamePasswordToken implements ActorAwareAuthenticationToken {
        private final AuditActor actor;

        public Token(String username, String password, AuditActor actor) {
            super(username, password);
            this.actor = actor;
        }

        @Override
        public AuditActor getActor() {
            return actor;
        }
    }
}
