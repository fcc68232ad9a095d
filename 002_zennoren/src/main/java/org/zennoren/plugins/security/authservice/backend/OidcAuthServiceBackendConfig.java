/*
 * Immutable configuration of the OIDC backend, deserialized by Jackson through the nested Builder
 * and tagged with the oidc type name. Besides the OAuth connection settings, it holds a map of
 * claim names to expected values that OidcAuthServiceBackend requires in ID tokens. validate runs
 * the shared OAuth checks first and then rejects blank claim keys or values. externalHTTPHosts
 * derives, from baseUrl, the single host entry the backend reports.
 */
package org.zennoren.plugins.security.authservice.backend;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.zennoren.security.authservice.AuthServiceBackendConfig;
import org.graylog2.plugin.rest.ValidationResult;
import org.graylog2.security.encryption.EncryptedValue;

@AutoValue
@JsonDeserialize(builder = OidcAuthServiceBackendConfig.Builder.class)
@JsonTypeName(OidcAuthServiceBackend.TYPE_NAME)
public abstract class OidcAuthServiceBackendConfig implements AuthServiceBackendConfig, OauthAuthServiceBackendConfig {

    /**
     * Also the field key under which claim validation errors are reported.
     */
    static final String FIELD_CLAIMS = "claims";

    @JsonProperty("base_url")
    @Override
    public abstract String baseUrl();

    @JsonProperty("callback_url")
    @Override
    public abstract String callbackUrl();

    @JsonProperty("client_id")
    @Override
    public abstract String clientId();

    /**
     * prepareConfigUpdate resolves the keep and delete markers on this value against the stored
     * config.
     */
    @JsonProperty("client_secret")
    @Override
    public abstract EncryptedValue clientSecret();

    @JsonProperty("token_verifier_connect_timeout")
    @Override
    public abstract Duration tokenVerifierConnectTimeout();

    /**
     * Builder.create seeds an empty map, but an explicit JSON null can still leave this null. For
     * that reason validate and OidcAuthServiceBackend.validateClaims both check for null.
     */
    @JsonProperty(FIELD_CLAIMS)
    @Nullable
    public abstract Map<String, Object> claims();

    @Override
    public void validate(ValidationResult result) {
        OauthAuthServiceBackendConfig.validate(this, result);

        if (claims() != null && !claims().isEmpty()) {
            claims().forEach((k, v) -> validateClaimConfig(k, v, result));
        }
    }

    @Override
    public Optional<List<String>> externalHTTPHosts() {
        try {
            final URI uri = new URI(baseUrl());
            final String hostAndOptionalPort = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
            return Optional.of(Collections.singletonList(hostAndOptionalPort));
        } catch (URISyntaxException e) {
            // The message uses the client id to identify which backend holds the bad URL.
            throw new IllegalArgumentException("Invalid URI in OIDC authentication backend " + clientId());
        }
    }

    /**
     * Reports at most one error per entry, because a blank key skips the value check. A non-blank
     * value is judged by its toString, so a number 0 or false passes, while "  " fails.
     */
    private void validateClaimConfig(String k, Object v, ValidationResult result) {
        if (StringUtils.isBlank(k)) {
            result.addError(FIELD_CLAIMS, "Claim key cannot be empty");
        } else if (v == null || StringUtils.isBlank(v.toString())) {
            result.addError(FIELD_CLAIMS, "Claim value cannot be empty: " + k);
        }
    }

    public abstract Builder toBuilder();

    public static Builder builder() {
        return OidcAuthServiceBackendConfig.Builder.create();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder implements AuthServiceBackendConfig.Builder<Builder> {

        /**
         * Jackson starts from this factory too, so a JSON config without claims gets an empty
         * mutable map. The type is preset to the oidc name.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_OidcAuthServiceBackendConfig.Builder()
                    .claims(new HashMap<>())
                    .type(OidcAuthServiceBackend.TYPE_NAME);
        }

        @JsonProperty("base_url")
        public abstract Builder baseUrl(String baseUrl);

        @JsonProperty("callback_url")
        public abstract Builder callbackUrl(String callbackUrl);

        @JsonProperty("client_id")
        public abstract Builder clientId(String clientId);

        @JsonProperty("client_secret")
        public abstract Builder clientSecret(EncryptedValue clientSecret);

        @JsonProperty("token_verifier_connect_timeout")
        public abstract Builder tokenVerifierConnectTimeout(Duration duration);

        @JsonProperty(FIELD_CLAIMS)
        public abstract Builder claims(Map<String, Object> claims);

        public abstract OidcAuthServiceBackendConfig build();

    }
}
