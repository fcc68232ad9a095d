/*
 * Bean that the server's config loader fills from the named parameters; each field is a plain
 * value exposed by a getter. Only the token verifier timeout has a default, so every other field
 * is null unless set.
 */
package org.zennoren.plugins.cloud.auth;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.util.Duration;

import java.net.URI;

import org.graylog2.plugin.PluginConfigBean;

/**
 * The cloud run's Okta settings: the Okta organisation, its authorization server and this
 * server's OAuth client.
 */
public class AuthConfiguration implements PluginConfigBean {
    @Parameter(value = "okta_org_url")
    private URI oktaOrgUrl;

    @Parameter(value = "okta_base_url")
    private URI oktaBaseUrl;

    @Parameter(value = "okta_callback_url")
    private URI callbackUrl;

    @Parameter(value = "okta_client_id")
    private String clientId;

    /**
     * Held as plain text as read from config, and the getter returns it unchanged.
     */
    @Parameter(value = "okta_client_secret")
    private String clientSecret;

    @Parameter(value = "okta_api_token")
    private String apiToken;

    /**
     * Used when okta_token_verifier_connection_timeout is absent from the configuration.
     */
    @Parameter(value = "okta_token_verifier_connection_timeout")
    private Duration tokenVerifierConnectionTimeout = Duration.seconds(5);

    public URI getOktaOrgUrl() {
        return oktaOrgUrl;
    }

    public URI getOktaBaseUrl() {
        return oktaBaseUrl;
    }

    public URI getCallbackUrl() {
        return callbackUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    /** The API token of the Okta users API. */
    public String getApiToken() {
        return apiToken;
    }

    public Duration getTokenVerifierConnectionTimeout() {
        return tokenVerifierConnectionTimeout;
    }
}
