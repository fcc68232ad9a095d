// Stand-in for the host server's API access token of a user ("access_tokens").
package org.graylog2.security;

public record AccessToken(String id, String userName, String name, String token) {
    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }
}
