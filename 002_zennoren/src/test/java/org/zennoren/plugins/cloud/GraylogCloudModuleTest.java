/*
 * Starts one cloud-mode host wired to a local IdentityProvider server, joining the license,
 * enterprise security and cloud modules with an extra module that adds HiddenResource. All tests
 * share the host and the provider. Tests set provider replies through its userinfo and apiReplies
 * maps, so entries stay for later tests. Recorded provider requests are drained with oktaCalls
 * before being compared. The tests cover the auth config endpoint, the startup migrations, licence
 * checks, user management mirrored to the provider, login provisioning, hidden resources and the
 * uploaded CSV lookup adapter.
 */
package org.zennoren.plugins.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import com.google.common.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

import org.apache.shiro.session.mgt.SimpleSession;
import org.graylog2.Configuration;
import org.zennoren.plugins.security.EnterpriseSecurityModule;
import org.graylog2.configuration.IndexSetsDefaultConfiguration;
import org.graylog2.lookup.db.DBDataAdapterService;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.lookup.events.DataAdaptersDeleted;
import org.graylog2.plugin.lookup.LookupDataAdapter;
import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.cluster.ClusterId;
import org.graylog2.plugin.cluster.ClusterIdFactory;
import org.graylog2.plugin.database.users.User;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.system.sessions.responses.SessionResponseFactory;
import org.graylog2.shared.rest.HideOnCloud;
import org.graylog2.shared.security.ActorAwareAuthenticationTokenFactory;
import org.graylog2.shared.security.TypedBearerToken;
import org.graylog2.shared.users.ChangeUserRequest;
import org.graylog2.shared.users.UserManagementService;
import org.graylog2.users.RoleService;
import org.graylog2.users.UserImpl;
import org.graylog2.web.PluginUISettingsProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.cloud.adapters.UploadCSVFileDataAdapter;
import org.zennoren.plugins.cloud.adapters.V20210810120000_MigrateExistingCSVFileMetadata;
import org.zennoren.plugins.cloud.auth.V20201113150000_ActivateOktaAuthServiceBackend;
import org.zennoren.plugins.cloud.config.V20230523152622_IndexSetDefaultToTimeSizeOptimizedRotationStrategy;
import org.zennoren.plugins.cloud.license.LicenseAuditService;
import org.zennoren.plugins.cloud.license.LicenseJwtHelper;
import org.zennoren.plugins.cloud.license.LicenseValidation;
import org.zennoren.plugins.cloud.license.LicenseWriter;
import org.zennoren.plugins.cloud.users.OktaUserImpl;
import org.zennoren.plugins.files.impl.GridFSFileService;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.security.IdentityProvider;
import org.zennoren.plugins.security.teams.sync.AuthNTeamSyncBackendConfig;
import org.zennoren.plugins.security.teams.sync.DBTeamSyncBackendsService;
import org.zennoren.security.authservice.AuthServiceBackend;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.AuthServiceToken;
import org.zennoren.security.authservice.AuthenticationDetails;
import org.zennoren.security.authservice.DBAuthServiceBackendService;
import org.zennoren.security.authservice.GlobalAuthServiceConfig;
import org.zennoren.security.authservice.ProvisionerService;
import org.zennoren.testing.TestHost;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The cloud module as the host joins it, with Okta on this machine (IdentityProvider). */
class GraylogCloudModuleTest {
    /**
     * A plain mapper used to parse response bodies and request JSON.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * One provider server for the whole class, closed after all tests have run.
     */
    private static IdentityProvider okta;
    private static TestHost host;
    /**
     * The provider base URL without "/oauth2/default", which makes the org URL the server root.
     */
    private static String orgUrl;

    /**
     * Registered through the extra plugin module. Because it is marked HideOnCloud and the host
     * runs with is_cloud true, requests to it are expected to get 404.
     */
    @Path("/hidden")
    public static class HiddenResource implements PluginRestResource {
        @GET
        @HideOnCloud
        public String hidden() {
            return "\"visible\"";
        }
    }

    @BeforeAll
    static void start() throws Exception {
        okta = new IdentityProvider("/oauth2/default");
        orgUrl = okta.baseUrl().replace("/oauth2/default", "");
        // The settings point the host at the local provider. The cluster id "cluster-1" is read
        // back later through ClusterIdFactory, and the client id is the provider's constant, which
        // the auth config test compares against.
        host = TestHost.start(Map.of("is_cloud", "true", "cloud_cluster_id", "cluster-1", "okta_org_url", orgUrl,
                        "okta_base_url", okta.baseUrl(), "okta_callback_url", "http://127.0.0.1/callback",
                        "okta_client_id", IdentityProvider.CLIENT_ID, "okta_client_secret", "s3cret", "okta_api_token", "api-token"),
                // the security module as EnterprisePlugin builds it in the cloud run, beside the cloud module
                new LicenseModule(), new EnterpriseSecurityModule(true), new GraylogCloudModule(new Configuration()), new PluginModule() {
                    @Override
                    protected void configure() {
                        addRestResource(HiddenResource.class);
                    }
                });
    }

    @AfterAll
    static void stop() throws Exception {
        okta.close();
    }

    private static AuthServiceBackendDTO oktaBackend() {
        // The first stored backend of type "okta"; orElseThrow fails if startup did not create
        // one.
        return host.get(DBAuthServiceBackendService.class).streamAll().filter(b -> b.config().type().equals("okta")).findFirst().orElseThrow();
    }

    private static List<String> oktaCalls() throws InterruptedException {
        final List<String> calls = new java.util.ArrayList<>();
        // Takes recorded requests until takeRequest returns null, so the list holds every call
        // since the last drain, each as method and path.
        for (RecordedRequest r = okta.takeRequest(); r != null; r = okta.takeRequest()) {
            calls.add(r.getMethod() + " " + r.getPath());
        }
        return calls;
    }

    @Test
    void authConfigGivesTheOktaSettingsOfTheStoredBackend() throws Exception {
        // A null body is sent. The returned settings must match those of the stored backend.
        final JsonNode config = MAPPER.readTree(host.request("GET", "/auth/config", null).body());
        assertEquals(okta.baseUrl(), config.get("base_url").asText());
        assertEquals(orgUrl, config.get("okta_org_url").asText());
        assertEquals(IdentityProvider.CLIENT_ID, config.get("oauth_client_id").asText());
    }

    @Test
    void startActivatesTheOktaBackendAndSetsClusterIdLicencesAndIndexDefaults() {
        final AuthServiceBackendDTO backend = oktaBackend();
        assertEquals(okta.baseUrl(), ((org.zennoren.plugins.security.authservice.backend.OktaAuthServiceBackendConfig) backend.config()).oktaBaseUrl());
        final ClusterConfigService clusterConfig = host.get(ClusterConfigService.class);
        // The backend found above is the one named as active in the global auth service config.
        assertEquals(backend.id(), clusterConfig.get(GlobalAuthServiceConfig.Data.class).activeBackend());
        assertEquals(1, host.get(DBTeamSyncBackendsService.class).streamAll().count());
        // Startup also created exactly one team sync backend and set the default rotation strategy
        // to the time-based size-optimizing one.
        assertTrue(clusterConfig.get(IndexSetsDefaultConfiguration.class).rotationStrategyClass().endsWith("TimeBasedSizeOptimizingStrategy"));
        // the default is set once: a strategy the operator chose later stays when the migrations run again
        final IndexSetsDefaultConfiguration chosen = new IndexSetsDefaultConfiguration("org.graylog2.indexer.rotation.strategies.MessageCountRotationStrategy", Map.of());
        clusterConfig.write(chosen);
        // Running the migration again leaves the stored default unchanged, as the next line
        // checks.
        host.get(V20230523152622_IndexSetDefaultToTimeSizeOptimizedRotationStrategy.class).upgrade();
        assertEquals(chosen, clusterConfig.get(IndexSetsDefaultConfiguration.class));

        // The configured cluster id is given by the factory and is also stored in cluster config.
        assertEquals("cluster-1", host.get(ClusterIdFactory.class).create().clusterId());
        assertEquals("cluster-1", clusterConfig.get(ClusterId.class).clusterId());
        final LicenseManager licenses = host.get(LicenseManager.class);
        // The licence held at startup is valid for the illuminate URI but not for the security
        // URI.
        assertTrue(licenses.hasValidLicense(URI.create("/license/enterprise/illuminate")));
        assertFalse(licenses.hasValidLicense(URI.create("/license/security")));

        // a second run updates the stored backend instead of adding one
        host.get(V20201113150000_ActivateOktaAuthServiceBackend.class).upgrade();
        // Still one backend after the rerun.
        assertEquals(1, host.get(DBAuthServiceBackendService.class).streamAll().count());
    }

    @Test
    void licenceFromTheConfigurationIsRefusedWithoutAKeyToVerifyIt() {
        // With null as the second argument, write throws IllegalArgumentException. The manager
        // then still holds only the licence with id "cloud".
        final LicenseWriter writer = new LicenseWriter("eyJhbGciOiJSUzI1NiJ9.eyJzdWIiOiIvbGljZW5zZS9lbnRlcnByaXNlIn0.c2ln", null,
                host.get(LicenseAuditService.class), host.get(LicenseJwtHelper.class));
        assertThrows(IllegalArgumentException.class, writer::write);
        assertTrue(host.get(LicenseManager.class).getLicenses().stream().allMatch(l -> l.id().equals("cloud")));

        // the checks a parsed licence must pass: one cluster id, not expired
        final License cloud = host.get(LicenseManager.class).getLicense("cloud").orElseThrow();
        // The stored cloud licence fails the check with IllegalArgumentException. The same licence
        // with exactly one cluster id passes, and a copy of that which expired a day ago fails
        // with IllegalStateException.
        assertThrows(IllegalArgumentException.class, () -> LicenseValidation.checkValidLicense(cloud));
        final License oneCluster = cloud.toBuilder().enterprise(cloud.enterprise().toBuilder().clusterIds(Set.of("cluster-1")).build()).build();
        LicenseValidation.checkValidLicense(oneCluster);
        assertThrows(IllegalStateException.class, () -> LicenseValidation.checkValidLicense(
                oneCluster.toBuilder().expirationDate(ZonedDateTime.now().minusDays(1)).build()));
    }

    @Test
    void userManagementRefusesNonEmailNamesAndOktaFailuresAndDeletesUsersOktaNoLongerKnows() {
        final UserManagementService users = host.get(UserManagementService.class);
        // create() gives a blank user object, cast because the cloud module supplies OktaUserImpl.
        final OktaUserImpl noEmail = (OktaUserImpl) users.create();
        noEmail.getFields().putAll(Map.of("username", "max", "email", "max", "first_name", "Max", "last_name", "M"));
        // A username that is not an email address is refused.
        assertThrows(BadRequestException.class, () -> users.create(noEmail));
        final OktaUserImpl mismatch = (OktaUserImpl) users.create();
        mismatch.getFields().putAll(Map.of("username", "max@example.org", "email", "other@example.org", "first_name", "Max", "last_name", "M"));
        // A username that differs from the email is refused as well.
        assertThrows(BadRequestException.class, () -> users.create(mismatch));

        // Looks up the backend factory under the "okta" key of the map binding and builds a
        // backend from the stored DTO.
        final AuthServiceBackend backend = host.injector.getInstance(Key.get(new TypeLiteral<Map<String, AuthServiceBackend.Factory<? extends AuthServiceBackend>>>() {}))
                .get("okta").create(oktaBackend());
        final ProvisionerService provisioner = host.get(ProvisionerService.class);
        // Provisions a local user whose auth service uid is Base64-encoded, and takes the database
        // id that provisioning returns.
        final String id = provisioner.provision(provisioner.newDetails(backend).accountIsEnabled(true).username("gone@example.org")
                .email("gone@example.org").fullName("Gone").firstName("G").lastName("One").isExternal(false).defaultRoles(Set.of())
                .base64AuthServiceUid(java.util.Base64.getEncoder().encodeToString("00u-gone".getBytes(StandardCharsets.UTF_8)))
                .build()).databaseId().orElseThrow();
        // Changing this user's status throws BadRequestException, yet deleteById still removes the
        // user and returns 1.
        assertThrows(BadRequestException.class, () -> users.setUserStatus(users.loadById(id), User.AccountStatus.DISABLED));
        assertEquals(1, users.deleteById(id));
    }

    @Test
    void oktaLoginProvisionsTheUserWithRolesAndTeamsFromTheClaims() throws Exception {
        host.get(RoleService.class).getReaderRoleObjectId();
        // An unknown role name in the claims leaves the reader role as the user's only default
        // role, and the teams claim becomes the groups from authentication.
        okta.userinfo.put("initial_graylog_roles", List.of("No such role"));
        okta.userinfo.put("graylog_teams", List.of("ops"));
        final AuthServiceBackend backend = host.injector.getInstance(Key.get(new TypeLiteral<Map<String, AuthServiceBackend.Factory<? extends AuthServiceBackend>>>() {}))
                .get("okta").create(oktaBackend());
        // A request body holding an authorization code becomes a typed bearer token, which the
        // backend then uses to authenticate and provision the user.
        final TypedBearerToken token = (TypedBearerToken) host.get(ActorAwareAuthenticationTokenFactory.class)
                .forRequestBody(MAPPER.readTree("{\"authorization_code\":\"" + IdentityProvider.CODE + "\"}"));

        final AuthenticationDetails details = backend.authenticateAndProvision(new AuthServiceToken(token.getToken(), token.getType()),
                host.get(ProvisionerService.class)).orElseThrow();

        assertEquals("jane", details.userDetails().username());
        assertEquals(Set.of(host.get(RoleService.class).getReaderRoleObjectId()), details.userDetails().defaultRoles());
        assertEquals(Set.of("ops"), details.userDetails().groupsFromAuthN());
        final SimpleSession session = new SimpleSession();
        session.setId("s1");
        session.setAttribute("username", "jane");
        // The session carries the id token from the login. The session response exposes it as
        // id_token.
        session.setAttribute("id-token", details.sessionAttributes().get("id-token"));
        final JsonNode response = host.get(ObjectMapper.class).valueToTree(host.get(SessionResponseFactory.class).forSession(session));
        assertTrue(response.get("id_token").asText().startsWith("ey"));
        // A body with no authorization code is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> host.get(ActorAwareAuthenticationTokenFactory.class).forRequestBody(MAPPER.readTree("{}")));
    }

    @Test
    void userManagementIsMirroredToOkta() throws Exception {
        // Replies for creation and for each per-user path make every mirrored call succeed. The
        // reply's id "00u9" becomes the remote id in all later paths.
        okta.apiReplies.put("/api/v1/users", "{\"id\":\"00u9\",\"status\":\"ACTIVE\",\"profile\":{}}");
        okta.apiReplies.put("/api/v1/users/00u9", "{\"id\":\"00u9\",\"status\":\"ACTIVE\",\"profile\":{}}");
        for (String call : List.of("lifecycle/suspend", "credentials/change_password", "lifecycle/deactivate")) {
            okta.apiReplies.put("/api/v1/users/00u9/" + call, "{}");
        }
        // Draining first leaves only this test's requests to compare.
        oktaCalls();
        final UserManagementService users = host.get(UserManagementService.class);
        final OktaUserImpl newUser = (OktaUserImpl) users.create();
        newUser.getFields().putAll(Map.of("username", "max@example.org", "email", "max@example.org", "first_name", "Max", "last_name", "Muster"));
        newUser.setPassword("pw-1");

        // Five local operations follow: create, update, disable, password change and delete. The
        // expected list maps them to seven provider requests in this order, with deletion sending
        // deactivate before DELETE.
        final String id = users.create(newUser);
        final User user = users.loadById(id);
        ((UserImpl) user).getFields().put("first_name", "Maxi");
        users.update(user, new ChangeUserRequest("Maxi", null));
        users.setUserStatus(user, User.AccountStatus.DISABLED);
        users.changePassword(user, "old", "new");
        assertEquals(1, users.deleteById(id));

        final List<String> calls = oktaCalls();
        assertEquals(List.of("POST /api/v1/users?activate=true", "POST /api/v1/users/00u9", "GET /api/v1/users/00u9",
                "POST /api/v1/users/00u9/lifecycle/suspend", "POST /api/v1/users/00u9/credentials/change_password",
                "POST /api/v1/users/00u9/lifecycle/deactivate", "DELETE /api/v1/users/00u9"), calls);
        // After deletion the local user is gone too, so loadById gives null.
        assertEquals(null, users.loadById(id));
    }

    @Test
    void localUserStatusIsChangedLocally() throws Exception {
        final UserManagementService users = host.get(UserManagementService.class);
        // A user built by UserImpl.Factory rather than OktaUserImpl; its status change is stored
        // locally and read back as DISABLED.
        final User local = host.get(UserImpl.Factory.class).create(Map.of("username", "local@example.org", "email", "local@example.org"));
        users.setUserStatus(local, User.AccountStatus.DISABLED);
        assertEquals(User.AccountStatus.DISABLED, users.load("local@example.org").getAccountStatus());
    }

    @Test
    void hiddenResourcesAnswer404AndTheAuthMetricsAndUiSettingsAreServed() throws Exception {
        // The hidden resource answers 404 in cloud mode.
        assertEquals(404, host.request("GET", "/hidden", null).statusCode());
        final JsonNode counts = MAPPER.readTree(host.request("GET", "/auth/metrics", null).body());
        assertTrue(counts.isObject());
        final Map<String, PluginUISettingsProvider> providers = host.injector.getInstance(Key.get(new TypeLiteral<Map<String, PluginUISettingsProvider>>() {}));
        // The cloud plugin's UI settings map has this flag set to false.
        assertEquals(false, ((Map<?, ?>) providers.get("org.zennoren.plugins.cloud").pluginSettings()).get("posthog_enabled"));
    }

    private static LookupDataAdapter csvAdapter(String csv, String keyColumn) {
        // Stores the CSV in the GridFS file service. The adapter is built by the "uploadcsvfile"
        // factory with ";" as separator, a double quote as quote character, the given key column
        // and "owner" as the value column.
        final String fileId = host.get(GridFSFileService.class).save(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)),
                "hosts.csv", "text/csv", Map.of());
        return host.injector.getInstance(Key.get(new TypeLiteral<Map<String, LookupDataAdapter.Factory2>>() {}))
                .get("uploadcsvfile").create("a1", "hosts", new UploadCSVFileDataAdapter.Config("uploadcsvfile", fileId, ";", "\"", keyColumn, "owner", true));
    }

    @Test
    void uploadCsvAdapterLooksUpTheUploadedFileWhichGoesWithTheAdapter() {
        // Quoted fields keep the separator inside them, and doubled quotes become one quote. A
        // lookup for "WEB-1" finds the row keyed "Web-1".
        final LookupDataAdapter adapter = csvAdapter("\"host\";\"owner\"\n\"Web-1\";\"Jane; ops\"\ndb-1;\"Max \"\"M\"\"\"\n", "host");
        // The adapter is started and awaited before any lookup.
        adapter.startAsync().awaitRunning();
        assertEquals("Jane; ops", adapter.get("WEB-1").singleValue());
        assertEquals("Max \"M\"", adapter.get("db-1").singleValue());
        // A key with no row gives an empty result.
        assertTrue(adapter.get("mail-1").isEmpty());

        // Storing the adapter gives it an id. Posting a deletion event for that id after the
        // migration removes the uploaded file, so reading it throws.
        final DataAdapterDto stored = host.get(DBDataAdapterService.class).save(DataAdapterDto.builder().title("hosts").name("hosts")
                .description("").config(adapter.getConfig()).build());
        host.get(V20210810120000_MigrateExistingCSVFileMetadata.class).upgrade();
        host.get(EventBus.class).post(DataAdaptersDeleted.create(Set.of(stored.id())));
        final String fileId = ((UploadCSVFileDataAdapter.Config) adapter.getConfig()).fileId();
        assertThrows(RuntimeException.class, () -> host.get(GridFSFileService.class).read(fileId));

        final LookupDataAdapter wrongColumn = csvAdapter("host;owner\nweb-1;jane\n", "ip");
        // The key column "ip" is not in the header, so the adapter fails to start, and
        // awaitRunning reports that with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> wrongColumn.startAsync().awaitRunning());
    }
}
