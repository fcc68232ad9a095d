/*
 * Abstract value type for the auth configuration JSON. Its property names are constants shared by
 * the accessor annotations and the Builder setter annotations, so both use the same keys.
 * Instances come either from builder(), which returns the generated builder, or from create() for
 * the three required values.
 */
package org.zennoren.plugins.cloud.auth.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Optional;

import javax.annotation.Nullable;

public abstract class ConfigResponse {

    public static final String OKTA_BASE_URL = "base_url";
    private static final String OKTA_ORG_URL = "okta_org_url";
    public static final String OAUTH_CLIENT_ID = "oauth_client_id";
    public static final String OKTA_EXTERNAL_IDP_ID = "okta_external_idp_id";

    @JsonProperty(OKTA_BASE_URL)
    public abstract URI oktaBaseUrl();

    @JsonProperty(OKTA_ORG_URL)
    public abstract URI oktaOrgUrl();

    @JsonProperty(OAUTH_CLIENT_ID)
    public abstract String oauthClientId();

    @JsonProperty(OKTA_EXTERNAL_IDP_ID)
    public abstract Optional<String> oktaExternalIdpId();

    /**
     * create() never sets the external IdP id, so the result always holds Optional.empty. A null
     * argument throws NullPointerException from the matching setter.
     */
    public static ConfigResponse create(
            URI oktaBaseUrl,
            URI oktaOrgUrl,
            String oauthClientId) {

        return builder()
                .oktaBaseUrl(oktaBaseUrl)
                .oktaOrgUrl(oktaOrgUrl)
                .oauthClientId(oauthClientId)
                .build();
    }

    public static Builder builder() {
        return new AutoValue_ConfigResponse.Builder();
    }

    public abstract static class Builder {

        @JsonProperty(OKTA_BASE_URL)
        public abstract Builder oktaBaseUrl(URI oktaBaseUrl);

        @JsonProperty(OKTA_ORG_URL)
        public abstract Builder oktaOrgUrl(URI oktaOrgUrl);

        @JsonProperty(OAUTH_CLIENT_ID)
        public abstract Builder oauthClientId(String oauthClientId);

        /**
         * A null id is accepted here and stored as an empty Optional.
         */
        @JsonProperty(OKTA_EXTERNAL_IDP_ID)
        public abstract Builder oktaExternalIdpId(@Nullable String oktaExternalIdpId);

        /**
         * In the generated builder, build() throws IllegalStateException naming every required
         * property that was never set.
         */
        public abstract ConfigResponse build();
    }
}
