package org.zennoren.plugins.security.authservice.backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.util.Optional;

import javax.annotation.Nullable;

import okhttp3.Request;

/**
 * The provider's endpoints, read from its OpenID discovery document
 * ({@code <base url>/.well-known/openid-configuration}). The document is fetched on first use and
 * kept once it was read; without a base URL or document every endpoint is empty.
 */
public class OidcEndpoints {
    static final String DISCOVERY_PATH = "/.well-known/openid-configuration";

    private final OauthRequestUtils requestUtils;
    @Nullable
    private final URI baseUrl;
    private JsonNode discovery;

    public OidcEndpoints(OauthRequestUtils requestUtils, @Nullable URI baseUrl) {
        this.requestUtils = requestUtils;
        this.baseUrl = baseUrl;
    }

    public Optional<URI> getAuthUrl() {
        return endpoint("authorization_endpoint");
    }

    public Optional<URI> getTokenUrl() {
        return endpoint("token_endpoint");
    }

    public Optional<URI> getLogoutUrl() {
        return endpoint("end_session_endpoint");
    }

    public Optional<URI> getUserInfoUrl() {
        return endpoint("userinfo_endpoint");
    }

    public Optional<URI> getIntrospectUrl() {
        return endpoint("introspection_endpoint");
    }

    private synchronized Optional<URI> endpoint(String name) {
        if (discovery == null && baseUrl != null) {
            final String base = baseUrl.toString().replaceAll("/+$", "");
            discovery = requestUtils.fetchJsonBodyFromAuthServer(new Request.Builder().url(base + DISCOVERY_PATH).get().build());
        }
        if (discovery == null || !discovery.path(name).isTextual()) {
            return Optional.empty();
        }
        return Optional.of(URI.create(discovery.get(name).asText()));
    }
}
