// Stand-in for the host server's result of a backend login: the provisioned user and the attributes put into the session.
package org.zennoren.security.authservice;

import java.util.Map;

public record AuthenticationDetails(UserDetails userDetails, Map<String, Object> sessionAttributes) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private UserDetails userDetails;
        private Map<String, Object> sessionAttributes = Map.of();

        public Builder userDetails(UserDetails userDetails) { this.userDetails = userDetails; return this; }
        public Builder sessionAttributes(Map<String, Object> sessionAttributes) { this.sessionAttributes = sessionAttributes; return this; }

        public AuthenticationDetails build() {
            return new AuthenticationDetails(userDetails, sessionAttributes);
        }
    }
}
