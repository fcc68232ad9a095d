/*
 * Exercises the OIDC and Okta auth backends against the IdentityProvider stub. A test stores a
 * backend DTO together with an "oidc" team sync config and builds the backend through the injected
 * factory map keyed by type. It then logs in with an authorization-code token built from a JSON
 * request body and checks the provisioned user, teams, session data and refused logins. The host
 * and the provider are shared by all tests. reset clears only the id-token claims and the queue of
 * recorded requests, so userinfo entries added by one test stay for the tests that follow.
 */
package org.zennoren.plugins.security.authservice.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.RecordedRequest;

import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.session.mgt.SimpleSession;
import org.graylog2.rest.models.system.sessions.responses.SessionResponseFactory;
import org.graylog2.security.encryption.EncryptedValueService;
import org.graylog2.shared.security.ActorAwareAuthenticationToken;
import org.graylog2.shared.security.ActorAwareAuthenticationTokenFactory;
import org.graylog2.shared.security.TypedBearerToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.security.EnterpriseSecurityModule;
import org.zennoren.plugins.security.IdentityProvider;
import org.zennoren.plugins.security.teams.TeamDTO;
import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.security.teams.sync.AuthNTeamSyncBackendConfig;
import org.zennoren.plugins.security.teams.sync.DBTeamSyncBackendsService;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendDTO;
import org.zennoren.security.authservice.AuthServiceBackend;
import org.zennoren.security.authservice.AuthServiceBackendConfig;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.AuthServiceToken;
import org.zennoren.security.authservice.AuthenticationDetails;
import org.zennoren.security.authservice.DBAuthServiceBackendService;
import org.zennoren.security.authservice.ProvisionerService;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OauthLoginTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static TestHost host;
    private static IdentityProvider idp;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start(Map.of(), new EnterpriseSecurityModule());
        // The provider sets the JVM trust store in its constructor, which lets the backends' HTTPS
        // calls to it succeed.
        idp = new IdentityProvider("/oauth2/default");
    }

    @AfterAll
    static void stop() throws Exception {
        idp.close();
    }

    @BeforeEach
    void reset() throws InterruptedException {
        idp.idTokenClaims.clear();
        // Each call waits up to a second, so the loop ends one quiet second after the last queued
        // request, and takeRequest in a test then sees only that test's traffic.
        while (idp.takeRequest() != null) { /* drop earlier requests */ }
    }

    private static AuthServiceBackendDTO store(AuthServiceBackendConfig config, String groupsClaim) {
        // Saves the auth-service backend, titled with its type, and then a team sync config that
        // refers to the saved id; groupsClaim may be null, as the Okta test passes.
        final AuthServiceBackendDTO dto = host.get(DBAuthServiceBackendService.class).save(
                AuthServiceBackendDTO.builder().title(config.type()).config(config).build());
        host.get(DBTeamSyncBackendsService.class).save(TeamSyncBackendDTO.builder().authServiceBackendId(dto.id())
                .config(AuthNTeamSyncBackendConfig.builder("oidc").groupsClaim(groupsClaim).build()).build());
        return dto;
    }

    private static OidcAuthServiceBackendConfig oidcConfig(Map<String, Object> claims) {
        // The secret goes through EncryptedValueService, as the stored config expects it
        // encrypted; claims lists id-token claims that must match, as the refused-login test shows
        // with "tenant".
        return OidcAuthServiceBackendConfig.builder().baseUrl(idp.baseUrl()).callbackUrl("http://127.0.0.1/callback")
                .clientId(IdentityProvider.CLIENT_ID).clientSecret(host.get(EncryptedValueService.class).encrypt("s3cret"))
                .tokenVerifierConnectTimeout(Duration.ofSeconds(5)).claims(claims).build();
    }

    private static AuthServiceBackend backend(AuthServiceBackendDTO dto) {
        // get returns the factory registered under the config's type, which then builds a backend
        // for this DTO.
        return host.injector.getInstance(Key.get(new TypeLiteral<Map<String, AuthServiceBackend.Factory<? extends AuthServiceBackend>>>() {}))
                .get(dto.config().type()).create(dto);
    }

    private static Optional<AuthenticationDetails> login(AuthServiceBackend backend, String code) throws Exception {
        final TypedBearerToken token = (TypedBearerToken) host.get(ActorAwareAuthenticationTokenFactory.class)
                .forRequestBody(MAPPER.readTree("{\"authorization_code\":\"" + code + "\"}"));
        return backend.authenticateAndProvision(new AuthServiceToken(token.getToken(), token.getType()), host.get(ProvisionerService.class));
    }

    private static Set<String> teamNames(AuthenticationDetails details) {
        // orElseThrow fails the test if provisioning left the user without a database id.
        return host.get(TeamsService.class).getForUser(details.userDetails().databaseId().orElseThrow())
                .stream().map(TeamDTO::name).collect(Collectors.toSet());
    }

    @Test
    void oidcLoginProvisionsTheUserWithTeamsFromTheGroupsClaim() throws Exception {
        // "grp" is the groups claim given to store below, and the "tenant" claim satisfies the
        // required claim in the config.
        idp.userinfo.put("grp", List.of("admins", "ops"));
        idp.idTokenClaims.put("tenant", "acme");
        final AuthServiceBackendDTO dto = store(oidcConfig(Map.of("tenant", "acme")), "grp");

        final AuthenticationDetails details = login(backend(dto), IdentityProvider.CODE).orElseThrow();

        assertEquals("jane", details.userDetails().username());
        assertEquals(Set.of("admins", "ops"), details.userDetails().groupsFromAuthN());
        // The group names from the claim also become the user's teams during provisioning.
        assertEquals(Set.of("admins", "ops"), teamNames(details));
        // A compact JWT starts with "ey" because its header is base64url-encoded JSON beginning
        // with "{".
        assertTrue(details.sessionAttributes().get("id-token").toString().startsWith("ey"));
        // After reset, the first recorded request is discovery and the second is the token
        // exchange; the next lines rely on this order.
        idp.takeRequest(); // discovery
        final RecordedRequest tokenRequest = idp.takeRequest();
        assertEquals("Basic Z3JheWxvZy1jbGllbnQ6czNjcmV0", tokenRequest.getHeader("Authorization")); // graylog-client:s3cret
        // A fresh backend built from the same DTO also passes the connection test against the
        // stub.
        assertTrue(backend(dto).testConnection(null).isSuccess());
    }

    @Test
    void oktaLoginVerifiesTheIdTokenAgainstTheProviderKeys() throws Exception {
        final AuthServiceBackendDTO dto = store(OktaAuthServiceBackendConfig.builder().oktaBaseUrl(idp.baseUrl())
                .callbackUrl("http://127.0.0.1/callback").clientId(IdentityProvider.CLIENT_ID)
                .clientSecret(host.get(EncryptedValueService.class).encrypt("s3cret"))
                .tokenVerifierConnectTimeout(Duration.ofSeconds(5)).build(), null);

        // The email comes from the stub's default userinfo.
        assertEquals("jane@example.org", login(backend(dto), IdentityProvider.CODE).orElseThrow().userDetails().email());

        // The next id token no longer names this client as audience, so verification refuses the
        // login; reset clears the override before the next test.
        idp.idTokenClaims.put("aud", "another-client");
        assertTrue(login(backend(dto), IdentityProvider.CODE).isEmpty());
    }

    @Test
    void tokenFactoryTakesTheCodeElseUsernameAndPasswordAndTheSessionCarriesTheIdToken() throws Exception {
        final ActorAwareAuthenticationTokenFactory factory = host.get(ActorAwareAuthenticationTokenFactory.class);
        final ActorAwareAuthenticationToken code = factory.forRequestBody(MAPPER.readTree("{\"authorization_code\":\"c1\"}"));
        assertEquals("authorization-code", ((TypedBearerToken) code).getType());
        // An empty code makes the factory fall back to username and password.
        final ActorAwareAuthenticationToken password = factory.forRequestBody(MAPPER.readTree("{\"authorization_code\":\"\",\"username\":\"jane\",\"password\":\"pw\"}"));
        assertEquals("jane", assertInstanceOf(UsernamePasswordToken.class, password).getUsername());

        final SimpleSession session = new SimpleSession();
        session.setId("s1");
        session.setAttribute("username", "jane");
        final ObjectMapper mapper = host.get(ObjectMapper.class);
        // Without an "id-token" session attribute, the response carries id_token as JSON null.
        assertTrue(mapper.valueToTree(host.get(SessionResponseFactory.class).forSession(session)).get("id_token").isNull());
        session.setAttribute("id-token", "the-id-token");
        final JsonNode response = mapper.valueToTree(host.get(SessionResponseFactory.class).forSession(session));
        assertEquals("the-id-token", response.get("id_token").asText());
        assertEquals("s1", response.get("session_id").asText());
    }

    @Test
    void oidcLoginIsRefusedForAWrongCodeAMissingRequiredClaimOrAnotherTokenType() throws Exception {
        final AuthServiceBackend backend = backend(store(oidcConfig(Map.of("tenant", "acme")), "grp"));
        // The stub answers 400 to any code other than CODE.
        assertTrue(login(backend, "wrong-code").isEmpty());
        idp.idTokenClaims.put("tenant", "other");
        // The token's tenant no longer matches the required "acme".
        assertTrue(login(backend, IdentityProvider.CODE).isEmpty());
        idp.idTokenClaims.put("tenant", "acme");
        // Even with a valid code, a token of type "bearer" instead of the authorization-code type
        // is not accepted.
        assertTrue(backend.authenticateAndProvision(new AuthServiceToken(IdentityProvider.CODE, "bearer"), host.get(ProvisionerService.class)).isEmpty());
    }

    @Test
    void aGroupsClaimThatIsNoArrayLeavesTheLoginWithoutTeams() throws Exception {
        idp.userinfo.put("single", "admins");
        // A plain string under the configured groups claim is not read as a list, so the login
        // succeeds with no groups.
        final AuthenticationDetails details = login(backend(store(oidcConfig(Map.of()), "single")), IdentityProvider.CODE).orElseThrow();
        assertTrue(details.userDetails().groupsFromAuthN().isEmpty());
    }
}
