/*
 * Runs an OAuth authorization-code login against an identity provider and provisions the resulting
 * user locally. authenticateAndProvision drives the flow. First, authenticate exchanges the code
 * for access and ID tokens at the token endpoint and lets the subclass check them through
 * areTokensValid. Next, fetchUserinfoFromAuthServer uses the access token to read the userinfo
 * endpoint, and the claims are mapped into UserDetails, passed through the processUserDetails hook
 * and handed to the provisioner. Endpoint URLs come from an OidcEndpoints built from the
 * configured base URL, and all HTTP calls go through one shared OauthRequestUtils. Connection
 * tests probe the introspection endpoint when one is known.
 */
package org.zennoren.plugins.security.authservice.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.unboundid.util.Base64;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.zennoren.security.authservice.AuthServiceBackend;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.AuthServiceCredentials;
import org.zennoren.security.authservice.AuthServiceToken;
import org.zennoren.security.authservice.AuthenticationDetails;
import org.zennoren.security.authservice.ProvisionerService;
import org.zennoren.security.authservice.UserDetails;
import org.zennoren.security.authservice.test.AuthServiceBackendTestResult;
import org.graylog2.security.encryption.EncryptedValueService;
import org.graylog2.shared.security.AuthenticationServiceUnavailableException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OauthAuthServiceBackend implements AuthServiceBackend {
    private static final Logger log = LoggerFactory.getLogger(OauthAuthServiceBackend.class);
    /**
     * authenticate accepts only tokens of this type; any other type is logged and yields no login.
     */
    public static final String HANDLED_TOKEN_TYPE = "authorization-code";

    /**
     * After a successful login the ID token is placed in the session attributes under this key.
     */
    public static final String ID_TOKEN_SESSION_KEY = "id-token"; // session key name

    protected final OkHttpClient httpClient;
    protected final ObjectMapper objectMapper;
    protected final AuthServiceBackendDTO authServiceBackendDTO;
    protected final OauthRequestUtils requestUtils;
    protected final OidcEndpoints endpoints;
    protected final OauthAuthServiceBackendConfig config;

    /**
     * Order matters: config must be assigned and requestUtils built before endpoints, because
     * getBaseUrl reads config and OidcEndpoints receives requestUtils. If the base URL doesn't
     * parse, getBaseUrl logs the error and OidcEndpoints receives null.
     */
    protected OauthAuthServiceBackend(OkHttpClient httpClient,
                                      ObjectMapper objectMapper,
                                      EncryptedValueService encryptedValueService,
                                      AuthServiceBackendDTO authServiceBackendDTO,
                                      OauthAuthServiceBackendConfig config) {
        this.httpClient = httpClient;
        this.objectMapper = objectMapper;
        this.authServiceBackendDTO = authServiceBackendDTO;
        this.config = config;
        this.requestUtils = new OauthRequestUtils(httpClient, encryptedValueService, objectMapper);
        this.endpoints = new OidcEndpoints(requestUtils, this.getBaseUrl());
    }

    /**
     * Name parts chosen by assignNames; firstName and lastName may be null. The constructor takes
     * first, last, full, which differs from the field order.
     */
    public static class UserNames {
        public final String fullName;
        public final String firstName;
        public final String lastName;

        public UserNames(String firstName, String lastName, String fullName) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.fullName = fullName;
        }
    }

    /**
     * Receives the details built in authenticateAndProvision before provisioning, and whatever it
     * returns is what gets provisioned.
     */
    protected UserDetails processUserDetails(UserDetails userDetails, OauthUserinfo userInfo) {
        // descendent classes can implement more complex processing of user data from IdP here
        return userDetails;
    }

    @Override
    public Optional<AuthenticationDetails> authenticateAndProvision(AuthServiceToken token, ProvisionerService provisionerService) {
        // A null result covers each failure before provisioning, such as a wrong token type, no
        // token endpoint, an unreadable response or invalid tokens. In those cases the attempt
        // ends with an empty Optional rather than an exception.
        final OauthTokens tokens = authenticate(token);

        if (tokens == null) {
            return Optional.empty();
        }

        final OauthUserinfo userinfo = fetchUserinfoFromAuthServer(tokens.accessToken());

        if (userinfo == null) {
            return Optional.empty();
        }

        // The local account is keyed on the Base64 of the sub claim. The username is
        // preferred_username or else the email, and groups default to an empty set when the teams
        // claim is absent.
        UserNames userNames = assignNames(userinfo);
        try {
            UserDetails userDetails = provisionerService.provision(processUserDetails(provisionerService.newDetails(this)
                    .authServiceType(backendType())
                    .authServiceId(backendId())
                    .accountIsEnabled(true)
                    .base64AuthServiceUid(Base64.encode(userinfo.sub()))
                    .username(userinfo.preferredUsername().orElse(userinfo.email()))
                    .fullName(userNames.fullName)
                    .firstName(userNames.firstName)
                    .lastName(userNames.lastName)
                    .email(userinfo.email())
                    .isExternal(true)
                    .defaultRoles(this.authServiceBackendDTO.defaultRoles())
                    .groupsFromAuthN(userinfo.graylogTeams().orElse(Set.of()))
                    .build(),
                    userinfo));

            // The result pairs the provisioned user with a session carrying the ID token under
            // ID_TOKEN_SESSION_KEY.
            AuthenticationDetails authDetails = AuthenticationDetails.builder()
                    .userDetails(userDetails)
                    .sessionAttributes(Collections.singletonMap(ID_TOKEN_SESSION_KEY, tokens.idToken()))
                    .build();
            return Optional.of(authDetails);
        } catch (Exception e) {
            // Any failure while building, processing or provisioning the details becomes an
            // AuthenticationServiceUnavailableException, unlike the earlier steps, which return
            // empty.
            log.error("Unable to provision user. Provisioner failed with error:", e);

            throw new AuthenticationServiceUnavailableException(e);
        }
    }

    /**
     * The full name falls back from the name claim to preferred_username and then to email; for
     * example, with no name claim and preferred_username "user1" the full name is "user1". First
     * and last names stay null when their claims are absent.
     */
    public static UserNames assignNames(OauthUserinfo userinfo) {
        String firstName = userinfo.givenName().orElse(null);
        String lastName = userinfo.familyName().orElse(null);
        String fullName = userinfo.name().orElse(userinfo.preferredUsername().orElse(userinfo.email()));
        return new UserNames(firstName, lastName, fullName);
    }

    protected OauthTokens authenticate(AuthServiceToken token) {
        if (!token.type().equals(HANDLED_TOKEN_TYPE)) {
            log.warn("Unable to handle token of type <{}>.", token.type());
            return null;
        }

        OauthTokens tokens = fetchTokensFromAuthServer(token.token());

        // Tokens are returned only if the subclass's areTokensValid accepts them.
        if (tokens == null || !areTokensValid(tokens)) {
            return null;
        }

        return tokens;
    }

    @Override
    public String backendId() {
        return this.authServiceBackendDTO.id();
    }

    @Override
    public String backendTitle() {
        return this.authServiceBackendDTO.title();
    }

    @Override
    public AuthServiceBackendTestResult testConnection(@Nullable AuthServiceBackendDTO existingBackendConfig) {
        // The test config may carry a secret taken from the stored backend (see buildTestConfig),
        // and the introspection probe authenticates with it.
        final OauthAuthServiceBackendConfig testConfig = this.buildTestConfig(existingBackendConfig);
        final URI introspectUrl = endpoints.getIntrospectUrl().orElse(null);

        if (introspectUrl != null) {
            // The introspection call sends a placeholder token. A 2xx reply whose JSON has an
            // active field counts as success.
            final FormBody requestBody = new FormBody.Builder()
                    .add("token", "dummy")
                    .build();

            final Request request = new Request.Builder()
                    .header("Authorization", requestUtils.getBasicAuthHeaderValue(testConfig))
                    .url(introspectUrl.toString())
                    .post(requestBody)
                    .build();

            return fetchTestResultFromAuthServer(request, jsonNode -> jsonNode.has("active"));
        } else {
            // fall back to basic testing of config when no introspection endpoint is available
            if (endpoints.getAuthUrl().isPresent()) {
                // Without an introspection endpoint the test only checks that an authorization URL
                // is known; no request is sent.
                return AuthServiceBackendTestResult.createSuccess("Success");
            }
        }
        // Reached when neither an introspection nor an authorization URL is known.
        return AuthServiceBackendTestResult.createFailure("Cannot connect to the provider");
    }

    protected OauthAuthServiceBackendConfig buildTestConfig(@Nullable AuthServiceBackendDTO existingBackendConfig) {
        // Both this.config and the stored backend config are cast to OidcAuthServiceBackendConfig,
        // so this path expects OIDC configs.
        final OidcAuthServiceBackendConfig.Builder newConfigBuilder = ((OidcAuthServiceBackendConfig) this.config).toBuilder();
        // When the current secret is a keep-value marker and a stored backend is given, the stored
        // secret is copied in; with no stored backend the marker is left as is.
        if (config.clientSecret().isKeepValue() && existingBackendConfig != null) {

            // as clientSecret isKeepValue(), means that we have to assign the existing one
            final OidcAuthServiceBackendConfig existingConfig = (OidcAuthServiceBackendConfig) existingBackendConfig.config();
            newConfigBuilder.clientSecret(existingConfig.clientSecret());
        }
        return newConfigBuilder.build();
    }

    @Override
    public AuthServiceBackendTestResult testLogin(AuthServiceCredentials credentials, @Nullable AuthServiceBackendDTO existingConfig) {
        return AuthServiceBackendTestResult.createFailure("Not implemented");
    }

    /**
     * Returns null, after logging, when the configured base URL is not valid URI syntax.
     */
    public URI getBaseUrl() {
        URI baseUrl = null;
        try {
            baseUrl = new URI(config.baseUrl());
        } catch (URISyntaxException e) {
            log.error("Invalid base URL: {}", e.getMessage());
        }
        return baseUrl;
    }

    public Optional<URI> getAuthUrl() {
        return endpoints.getAuthUrl();
    }

    public Optional<URI> getTokenUrl() {
        return endpoints.getTokenUrl();
    }

    public Optional<URI> getLogoutUrl() {
        return endpoints.getLogoutUrl();
    }

    public Optional<URI> getUserInfoUrl() {
        return endpoints.getUserInfoUrl();
    }

    /**
     * Subclass check run on freshly fetched tokens; returning false makes authenticate report no
     * login.
     */
    abstract boolean areTokensValid(final OauthTokens tokens);

    /**
     * Exchanges the authorization code at the token endpoint, sending the configured callback URL
     * as redirect_uri and the client credentials as Basic auth. Returns null when no token
     * endpoint is known, or when the body can't be parsed or lacks access_token or id_token. An
     * empty body from a non-2xx reply also ends in null. Network failures propagate as
     * AuthenticationServiceUnavailableException from requestUtils.
     */
    protected OauthTokens fetchTokensFromAuthServer(final String authCode) {
        HttpUrl tokenUrl = null;
        Optional<URI> tokenEndpoint = this.getTokenUrl();
        if (tokenEndpoint.isPresent()) {
            tokenUrl = HttpUrl.get(tokenEndpoint.get());
        }

        if (tokenUrl == null) {
            log.error("Cannot determine token endpoint URL");
            return null;
        }

        final FormBody requestBody = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("redirect_uri", this.config.callbackUrl())
                .add("code", authCode)
                .build();

        final Request request = new Request.Builder()
                .url(tokenUrl)
                .header("Authorization", requestUtils.getBasicAuthHeaderValue(config))
                .header("accept", "application/json")
                .post(requestBody)
                .build();

        final String json = requestUtils.fetchResponseBodyFromAuthServer(request);
        try {
            final JsonNode jsonNode = objectMapper.readTree(json);
            final String accessToken = jsonNode.get("access_token").asText();
            final String idToken = jsonNode.get("id_token").asText();
            return OauthTokens.create(accessToken, idToken);
        } catch (Exception e) {
            log.error("Unable to extract id and access tokens from JSON response", e);
            return null;
        }
    }

    /**
     * Reads the userinfo endpoint with the access token as a Bearer header and maps the JSON onto
     * OauthUserinfo. Returns null when the endpoint is unknown or the body can't be mapped,
     * including the empty body returned for a non-2xx reply.
     */
    protected OauthUserinfo fetchUserinfoFromAuthServer(String accessToken) {
        HttpUrl userInfoUrl = null;
        Optional<URI> userInfoEndpoint = getUserInfoUrl();
        if (userInfoEndpoint.isPresent()) {
            userInfoUrl = HttpUrl.get(userInfoEndpoint.get());
        }

        if (userInfoUrl == null) {
            log.error("Cannot determine user info endpoint URL");
            return null;
        }

        final Request request = new Request.Builder()
                .header("Authorization", "Bearer " + accessToken)
                .url(userInfoUrl)
                .get()
                .build();
        final String json = requestUtils.fetchResponseBodyFromAuthServer(request);
        try {
            return objectMapper.readValue(json, OauthUserinfo.class);
        } catch (Exception e) {
            log.error("Unable to extract user info from JSON response", e);
            return null;
        }
    }

    /**
     * Try-with-resources closes the response. The body is read only for 2xx replies, so an
     * errorSummary entry can appear only when a successful reply fails the predicate. Other
     * failures report just the HTTP status line.
     */
    protected AuthServiceBackendTestResult fetchTestResultFromAuthServer(Request request, Predicate<JsonNode> predicate) {
        try (Response response = requestUtils.fetchResponseFromAuthServer(request)) {
            String body = "";
            if (response.isSuccessful() && response.body() != null) {
                body = response.body().string();
            }
            JsonNode jsonBody = null;
            if (!body.isEmpty()) {
                try {
                    jsonBody = objectMapper.readTree(body);
                    if (predicate.test(jsonBody)) {
                        return AuthServiceBackendTestResult.createSuccess("Success");
                    }
                } catch (IOException e) {
                    log.error("Unable to parse JSON response from auth server");
                }
            }

            List<String> errors = new ArrayList<>();
            errors.add("HTTP status: " + response.code() + " " + response.message());
            if (jsonBody != null && jsonBody.has("errorSummary")) {
                errors.add("Description: " + jsonBody.get("errorSummary"));
            }
            return AuthServiceBackendTestResult.createFailure("Connected with errors",
                    errors);
        } catch (IOException e) {
            // Reached when reading the body fails. A failed call itself throws
            // AuthenticationServiceUnavailableException from fetchResponseFromAuthServer, and that
            // exception is not caught here.
            log.error(e.toString());
            return AuthServiceBackendTestResult.createFailure("Connected with errors: " + e.getMessage());
        }
    }

}
