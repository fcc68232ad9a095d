// Stand-in for the host server's factory that turns a session login request body into a login token.
package org.graylog2.shared.security;

import com.fasterxml.jackson.databind.JsonNode;

public interface ActorAwareAuthenticationTokenFactory {
    ActorAwareAuthenticationToken forRequestBody(JsonNode jsonBody);
}
