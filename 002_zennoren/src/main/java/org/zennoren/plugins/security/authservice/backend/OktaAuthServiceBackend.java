/*
 * Okta variant of the OAuth authentication backend, differing mainly in how it checks ID tokens. A
 * verifier is built once at construction from the client id, connect timeout and base URL, and it
 * decodes each token. Any JwtVerificationException makes the tokens invalid. prepareConfigUpdate
 * resolves the client-secret keep/delete markers on the Okta config type. buildTestConfig copies
 * this backend's config and, when the secret is kept and a stored backend is given, takes the
 * stored secret.
 */
package org.zennoren.plugins.security.authservice.backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.assistedinject.Assisted;
import com.okta.jwt.JwtVerificationException;

import javax.annotation.Nullable;
import javax.inject.Inject;

import okhttp3.OkHttpClient;

import org.zennoren.security.authservice.AuthServiceBackend;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.graylog2.security.encryption.EncryptedValue;
import org.graylog2.security.encryption.EncryptedValueService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Okta backend based on the OAuth backend, verifying ID tokens with an Okta ID token verifier.
 */
public class OktaAuthServiceBackend extends OauthAuthServiceBackend implements AuthServiceBackend {
    public static final String TYPE_NAME = "okta";
    private static final Logger log = LoggerFactory.getLogger(OktaAuthServiceBackend.class);

    /**
     * Built once in the constructor from the config as it is then. It is not rebuilt here when
     * config changes, and being protected and non-final, it can be replaced.
     */
    protected OktaIdTokenVerifier idTokenVerifier;

    public interface Factory extends AuthServiceBackend.Factory<OktaAuthServiceBackend> {
        @Override
        OktaAuthServiceBackend create(AuthServiceBackendDTO backend);
    }

    @Inject
    public OktaAuthServiceBackend(OkHttpClient httpClient,
                                  ObjectMapper objectMapper,
                                  EncryptedValueService encryptedValueService,
                                  @Assisted AuthServiceBackendDTO backend) {
        super(httpClient,
                objectMapper,
                encryptedValueService,
                backend,
                (OauthAuthServiceBackendConfig) backend.config());
        // Reads the config field that the super call sets.
        this.idTokenVerifier = new OktaIdTokenVerifier(config.clientId(), config.tokenVerifierConnectTimeout(), config.baseUrl());
    }

    @Override
    public String backendType() {
        return TYPE_NAME;
    }

    /**
     * Handles the client secret of the new config: it is either unset, re-used from the existing config,
     * or taken as provided.
     */
    @Override
    public AuthServiceBackendDTO prepareConfigUpdate(AuthServiceBackendDTO existingBackend, AuthServiceBackendDTO newBackend) {
        // The casts require both DTOs to hold Okta configs. When the secret carries neither
        // marker, the new DTO is returned untouched.
        final OktaAuthServiceBackendConfig newConfig = (OktaAuthServiceBackendConfig) newBackend.config();
        if (newConfig.clientSecret().isDeleteValue()) {
            return newBackend.toBuilder()
                    .config(newConfig.toBuilder()
                            .clientSecret(EncryptedValue.createUnset())
                            .build())
                    .build();
        } else if (newConfig.clientSecret().isKeepValue()) {
            final OktaAuthServiceBackendConfig existingConfig = (OktaAuthServiceBackendConfig) existingBackend.config();
            return newBackend.toBuilder()
                    .config(newConfig.toBuilder()
                            .clientSecret(existingConfig.clientSecret())
                            .build())
                    .build();
        }

        return newBackend;
    }

    /**
     * Starts from this backend's own config. The keep marker is replaced only when a stored
     * backend is given; otherwise the marker stays in the result. A delete marker passes through
     * unchanged.
     */
    @Override
    protected OauthAuthServiceBackendConfig buildTestConfig(@Nullable AuthServiceBackendDTO existingBackendConfig) {
        final OktaAuthServiceBackendConfig.Builder newConfigBuilder = ((OktaAuthServiceBackendConfig) this.config).toBuilder();
        if (this.config.clientSecret().isKeepValue() && existingBackendConfig != null) {
            final OktaAuthServiceBackendConfig existingConfig = (OktaAuthServiceBackendConfig) existingBackendConfig.config();
            newConfigBuilder.clientSecret(existingConfig.clientSecret());
        }
        return newConfigBuilder.build();
    }

    @Override
    @VisibleForTesting
    public boolean areTokensValid(OauthTokens tokens) {
        try {
            // decode is called with null as its second argument. Only a normal return counts as
            // valid.
            idTokenVerifier.decode(tokens.idToken(), null);
            return true;
        } catch (JwtVerificationException e) {
            // Only verification failures are caught; other runtime exceptions from decode reach
            // the caller.
            log.error("Unable to verify OIDC id token.", e);
            return false;
        }
    }

}
