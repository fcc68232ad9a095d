/*
 * Tests team sync for an identity-provider auth service: listing the provider's groups, and
 * turning one user's groups into team memberships when that user logs in. Both tests share one
 * TestHost with the enterprise security module and one IdentityProvider whose API answers come
 * from canned JSON keyed by request path. Each test builds its own auth service DTO with a fresh
 * ObjectId, so the group ids one test records never show up in another test's lookups. backend()
 * resolves the "okta" factory and binds it to that auth service, and login() provisions the user
 * that syncForUser then works on.
 */
package org.zennoren.plugins.security.teams.sync.backend;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.unboundid.util.Base64;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.graylog2.security.encryption.EncryptedValueService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.security.EnterpriseSecurityModule;
import org.zennoren.plugins.security.IdentityProvider;
import org.zennoren.plugins.security.authservice.backend.OktaAuthServiceBackendConfig;
import org.zennoren.plugins.security.teams.TeamDTO;
import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackend;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendDTO;
import org.zennoren.plugins.security.teams.sync.test.TeamSyncBackendTestResult;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.ProvisionException;
import org.zennoren.security.authservice.ProvisionerService;
import org.zennoren.security.authservice.UserDetails;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Team sync from Okta groups, against the stand-in provider's management API (/api/v1). */
class OktaTeamSyncBackendTest {
    /**
     * DEVS has a description and an embedded user count of 1, while OPS has only a name, so the
     * parser sees a group with and without the optional parts.
     */
    private static final String DEVS = "{\"id\":\"00g1\",\"type\":\"OKTA_GROUP\",\"profile\":{\"name\":\"devs\",\"description\":\"Developers\"},\"_embedded\":{\"stats\":{\"usersCount\":1}}}";
    private static final String OPS = "{\"id\":\"00g2\",\"type\":\"OKTA_GROUP\",\"profile\":{\"name\":\"ops\"}}";
    private static TestHost host;
    private static IdentityProvider okta;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start(Map.of(), new EnterpriseSecurityModule());
        okta = new IdentityProvider("/oauth2/default");
        // The group list holds both groups, which is why the backend's test reports 2 and both
        // group ids end up recorded; the user's own group list below holds only DEVS.
        okta.apiReplies.put("/api/v1/groups", "[" + DEVS + "," + OPS + "]");
        // Only user 00u1 has replies here; no path is registered for 00u9, which the failure test
        // depends on.
        okta.apiReplies.put("/api/v1/users/00u1", "{\"id\":\"00u1\",\"status\":\"ACTIVE\",\"profile\":{\"login\":\"jane@example.org\",\"email\":\"jane@example.org\"}}");
        okta.apiReplies.put("/api/v1/users/00u1/groups", "[" + DEVS + "]");
    }

    @AfterAll
    static void stop() throws Exception {
        okta.close();
    }

    private static TeamSyncBackend backend(AuthServiceBackendDTO authService) {
        // The backend is handed the API token only in encrypted form, produced by the host's
        // EncryptedValueService.
        final TeamSyncBackendDTO dto = TeamSyncBackendDTO.builder().authServiceBackendId(authService.id())
                .config(OktaTeamSyncBackendConfig.builder().oktaApiToken(host.get(EncryptedValueService.class).encrypt("api-token")).build()).build();
        // The injected map is keyed by backend type; create binds this sync DTO to the given auth
        // service.
        return host.injector.getInstance(Key.get(new TypeLiteral<Map<String, TeamSyncBackend.Factory<? extends TeamSyncBackend>>>() {}))
                .get("okta").create(dto, authService);
    }

    private static AuthServiceBackendDTO authService() {
        // The base URL points the auth service at the local provider, and the client secret is
        // encrypted the same way as the API token.
        return AuthServiceBackendDTO.builder().id(new ObjectId().toHexString()).title("Okta").config(OktaAuthServiceBackendConfig.builder()
                .oktaBaseUrl(okta.baseUrl()).callbackUrl("https://127.0.0.1/callback").clientId(IdentityProvider.CLIENT_ID)
                .clientSecret(host.get(EncryptedValueService.class).encrypt("s3cret")).tokenVerifierConnectTimeout(Duration.ofSeconds(5)).build()).build();
    }

    private static UserDetails login(AuthServiceBackendDTO authService, String oktaUserId) {
        // The provider user id is stored Base64-encoded as the auth service uid, and provisioning
        // returns details carrying the database id that getForUser needs below.
        return host.get(ProvisionerService.class).provision(UserDetails.builder().authServiceType("okta").authServiceId(authService.id())
                .base64AuthServiceUid(Base64.encode(oktaUserId)).username("jane").email("jane@example.org").fullName("Jane").build());
    }

    @Test
    void testListsTheOktaGroupsAndLoginSyncsTheUsersGroups() {
        final AuthServiceBackendDTO authService = authService();
        // The errors list is the assertion's failure message, so a failed group lookup shows its
        // cause.
        final TeamSyncBackendTestResult result = backend(authService).test(null, null);
        assertEquals("Found 2 group(s)", result.message(), result.errors().toString());

        final UserDetails jane = login(authService, "00u1");
        backend(authService).syncForUser(jane);
        // Jane's group reply lists only devs, so she ends up in exactly that team.
        assertEquals(Set.of("devs"), host.get(TeamsService.class).getForUser(jane.databaseId().orElseThrow())
                .stream().map(TeamDTO::name).collect(Collectors.toSet()));
        // Both group ids are expected, not just jane's, so sync records every group the provider
        // lists for this auth service.
        assertEquals(Set.of("00g1", "00g2"), host.get(TeamsService.class).findSyncedAuthServiceUids(authService.id()));
    }

    @Test
    void aUserUnknownToOktaFailsBeforeAnyTeamChanges() {
        final AuthServiceBackendDTO authService = authService();
        // With no reply for 00u9 the sync fails, and the failure surfaces as a RuntimeException
        // whose cause is a ProvisionException.
        final RuntimeException e = assertThrows(RuntimeException.class, () -> backend(authService).syncForUser(login(authService, "00u9")));
        assertInstanceOf(ProvisionException.class, e.getCause());
        // An empty set shows the failure stopped sync before any team was recorded.
        assertEquals(Set.of(), host.get(TeamsService.class).findSyncedAuthServiceUids(authService.id()));
    }
}
