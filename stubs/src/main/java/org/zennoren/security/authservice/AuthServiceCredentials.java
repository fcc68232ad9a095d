// Stand-in for the host server's username/password credentials handed to an authentication backend's test login.
package org.zennoren.security.authservice;

public record AuthServiceCredentials(String username, String password) {
}
