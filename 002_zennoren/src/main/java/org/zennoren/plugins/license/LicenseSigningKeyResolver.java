/*
 * Resolves the public key used to verify license JWS signatures. It reads the "keyAlias" claim, or
 * uses the default alias if the claim is absent. It then loads a JKS keystore from the classpath
 * on every call and returns the public key of the certificate stored under that alias. Plaintext
 * JWS resolution is not supported.
 */
package org.zennoren.plugins.license;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwsHeader;
import io.jsonwebtoken.SigningKeyResolver;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Objects;
import java.util.Optional;

import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class LicenseSigningKeyResolver implements SigningKeyResolver {
    private static final String DEFAULT_KEYSTORE_PATH = "org/zennoren/plugins/license/license-keys.jks";
    private static final String DEFAULT_KEYSTORE_SECRET = "secret";
    private static final String DEFAULT_KEY_ALIAS = "graylog-license-key";
    public static final String KEY_ALIAS_CLAIM_NAME = "keyAlias";
    private final String keystorePath;
    private final String keystoreSecret;
    private final String defaultKeyAlias;

    public LicenseSigningKeyResolver() {
        this(DEFAULT_KEYSTORE_PATH, DEFAULT_KEYSTORE_SECRET, DEFAULT_KEY_ALIAS);
    }

    @VisibleForTesting
    LicenseSigningKeyResolver(String keystorePath, String keystoreSecret, String defaultKeyAlias) {
        this.keystorePath = Objects.requireNonNull(keystorePath);
        this.keystoreSecret = Objects.requireNonNull(keystoreSecret);
        this.defaultKeyAlias = Objects.requireNonNull(defaultKeyAlias);
    }

    @Override
    public Key resolveSigningKey(JwsHeader header, Claims claims) {
        // Any non-null claim value is turned into a string with String.valueOf, so a non-string
        // alias is still used.
        final String keyAlias = Optional.ofNullable(claims.get(KEY_ALIAS_CLAIM_NAME)).map(String::valueOf).orElse(defaultKeyAlias);
        return getKeyByAlias(keyAlias);
    }

    @Override
    public Key resolveSigningKey(JwsHeader header, String plaintext) {
        // Tokens with a plaintext body cannot be verified through this resolver.
        throw new UnsupportedOperationException("Resolving the signing key via plaintext is not implemented.");
    }

    @VisibleForTesting
    PublicKey getKeyByAlias(String keyAlias) {
        // A blank alias, including one taken from a claim, fails with IllegalArgumentException
        // before the keystore is touched.
        Preconditions.checkArgument(StringUtils.isNotBlank(keyAlias), "keyAlias cannot be null or empty");

        final URL url = getClass().getClassLoader().getResource(keystorePath);
        Preconditions.checkArgument(url != null, "resource %s not found.", keystorePath);

        try {
            final KeyStore keyStore = KeyStore.getInstance("JKS");

            // The keystore is read again on each call; nothing is cached between resolutions.
            keyStore.load(url.openStream(), keystoreSecret.toCharArray());
            // An unknown alias fails with NullPointerException carrying this message, rather than
            // returning null.
            final Certificate certificate = Objects.requireNonNull(keyStore.getCertificate(keyAlias), "Couldn't find Graylog license key alias \"" + keyAlias + "\" in keystore.");

            return certificate.getPublicKey();
        } catch (GeneralSecurityException e) {
            // Keystore type, password and certificate errors are wrapped in unchecked exceptions,
            // so callers see RuntimeException.
            throw new RuntimeException("Couldn't load Graylog license key.", e);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load find keystore with Graylog license key alias \"" + keyAlias + "\"", e);
        }
    }
}
