/*
 * Wraps the Okta JWT library's ID token verifier. It is configured once with issuer, client id and
 * connection timeout, and every decode call is forwarded to it.
 */
package org.zennoren.plugins.security.authservice.backend;

import com.okta.jwt.IdTokenVerifier;
import com.okta.jwt.Jwt;
import com.okta.jwt.JwtVerificationException;
import com.okta.jwt.JwtVerifiers;

import java.time.Duration;

/**
 * Verifies Okta ID tokens (signature against the issuer's keys, issuer, audience = client id,
 * expiry, nonce).
 */
public class OktaIdTokenVerifier {
    private final IdTokenVerifier verifier;

    public OktaIdTokenVerifier(String clientId, Duration connectTimeout, String issuer) {
        this.verifier = JwtVerifiers.idTokenVerifierBuilder()
                .setIssuer(issuer)
                .setClientId(clientId)
                .setConnectionTimeout(connectTimeout)
                .build();
    }

    /**
     * Throws JwtVerificationException when the token fails verification or its nonce does not
     * match the nonce given. On success it returns the decoded JWT with its claims.
     */
    public Jwt decode(String idToken, String nonce) throws JwtVerificationException {
        return verifier.decode(idToken, nonce);
    }
}
