// Stand-in for the host server's bearer token handed to an authentication backend (token text and token type).
package org.zennoren.security.authservice;

public record AuthServiceToken(String token, String type) {
}
