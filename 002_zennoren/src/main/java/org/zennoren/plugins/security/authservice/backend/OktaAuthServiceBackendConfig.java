/*
 * Immutable Okta backend settings, mapped to and from JSON with snake_case names through the
 * builder. The Okta base URL also serves as the generic baseUrl, so the shared OAuth validation
 * checks it. The same URL gives the one host returned by externalHTTPHosts. Builder.create presets
 * the type to the Okta backend type name before any JSON property is applied, and unknown JSON
 * properties are ignored.
 */
package org.zennoren.plugins.security.authservice.backend;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import org.graylog2.plugin.rest.ValidationResult;
import org.graylog2.security.encryption.EncryptedValue;
import org.zennoren.security.authservice.AuthServiceBackendConfig;

/**
 * Okta backend settings. The Okta base URL (the authorization server, e.g.
 * {@code https://org.okta.com/oauth2/default}) is stored as {@code okta_base_url} and serves as
 * the OAuth base URL.
 */
@AutoValue
@JsonDeserialize(builder = OktaAuthServiceBackendConfig.Builder.class)
@JsonTypeName(OktaAuthServiceBackend.TYPE_NAME)
public abstract class OktaAuthServiceBackendConfig implements AuthServiceBackendConfig, OauthAuthServiceBackendConfig {

    @JsonProperty("okta_base_url")
    public abstract String oktaBaseUrl();

    @JsonProperty("callback_url")
    @Override
    public abstract String callbackUrl();

    @JsonProperty("client_id")
    @Override
    public abstract String clientId();

    @JsonProperty("client_secret")
    @Override
    public abstract EncryptedValue clientSecret();

    @JsonProperty("token_verifier_connect_timeout")
    @Override
    public abstract Duration tokenVerifierConnectTimeout();

    /**
     * This property is optional: the builder accepts null, and the value then reads as empty.
     */
    @JsonProperty("okta_external_idp_id")
    public abstract Optional<String> oktaExternalIdpId();

    /**
     * Maps the Okta-specific property onto the shared interface, so the shared validation and
     * every caller of baseUrl see okta_base_url.
     */
    @Override
    public String baseUrl() {
        return oktaBaseUrl();
    }

    /**
     * Only the shared URL and client-id checks run. The external IdP id is not validated.
     */
    @Override
    public void validate(ValidationResult result) {
        OauthAuthServiceBackendConfig.validate(this, result);
    }

    /**
     * Expects okta_base_url to be a valid absolute URL, because URI.create throws on a string that
     * does not parse. A base URL with port 8443 and host org.okta.com gives org.okta.com:8443.
     * Without a port, getPort() returns -1, so the result is just the host.
     */
    @Override
    public Optional<List<String>> externalHTTPHosts() {
        final URI uri = URI.create(oktaBaseUrl());
        return Optional.of(List.of(uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost()));
    }

    public abstract Builder toBuilder();

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * Unknown properties are ignored, so JSON with extra fields still deserializes.
     */
    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder implements AuthServiceBackendConfig.Builder<Builder> {
        /**
         * Jackson starts every deserialization from this factory, so the type is already set when
         * the other properties are read.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_OktaAuthServiceBackendConfig.Builder().type(OktaAuthServiceBackend.TYPE_NAME);
        }

        @JsonProperty("okta_base_url")
        public abstract Builder oktaBaseUrl(String oktaBaseUrl);

        @JsonProperty("callback_url")
        public abstract Builder callbackUrl(String callbackUrl);

        @JsonProperty("client_id")
        public abstract Builder clientId(String clientId);

        @JsonProperty("client_secret")
        public abstract Builder clientSecret(EncryptedValue clientSecret);

        @JsonProperty("token_verifier_connect_timeout")
        public abstract Builder tokenVerifierConnectTimeout(Duration tokenVerifierConnectTimeout);

        /**
         * Null means no external IdP.
         */
        @JsonProperty("okta_external_idp_id")
        public abstract Builder oktaExternalIdpId(@Nullable String oktaExternalIdpId);

        /**
         * Fails if a required property is still unset.
         */
        public abstract OktaAuthServiceBackendConfig build();
    }
}
