/*
 * Starts one in-memory directory and one test host for the whole class, then drives the asset
 * source and import resources by calling them as plain objects. Results are checked through the
 * services those resources store into. The entries added in start feed every import, so changing
 * them changes the expected users, usernames and IP addresses. Each test that needs a source
 * creates its own in the shared storage. One test goes through HTTP instead and checks only status
 * codes.
 */
package org.zennoren.plugins.securityapp.asset.sources;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import org.graylog2.plugin.rest.ValidationFailureException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.securityapp.asset.AssetModule;
import org.zennoren.plugins.securityapp.asset.AssetService;
import org.zennoren.plugins.securityapp.asset.model.AssetDto;
import org.zennoren.plugins.securityapp.asset.model.MachineAsset;
import org.zennoren.plugins.securityapp.asset.model.UserAsset;
import org.zennoren.plugins.securityapp.asset.sources.model.ADUserAssetImportBackend;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackendConfig;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackendDto;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackendRequest;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetSourceBackendDto;
import org.zennoren.plugins.securityapp.asset.sources.model.LDAPAssetSourceBackend;
import org.zennoren.plugins.securityapp.asset.sources.model.LDAPMachineAssetImportBackend;
import org.zennoren.plugins.securityapp.asset.sources.model.LDAPUserAssetImportBackend;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetImportBackendResource;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetImportResource;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetImportResult;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetImportTestRequest;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetSourceBackendResource;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetSourceTestResult;
import org.zennoren.plugins.securityapp.asset.sources.rest.BulkAssetSourceBackendRequest;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Asset sources and imports against an in-memory LDAP directory on 127.0.0.1. */
class AssetSourcesTest {
    /**
     * Shared by all tests; start assigns the three statics and stop shuts down only the directory.
     */
    private static TestHost host;
    private static InMemoryDirectoryServer directory;
    private static AssetSourceBackendResource sources;

    @BeforeAll
    static void start() throws Exception {
        // The base DN given here is the suffix the server accepts entries under; every added entry
        // and both base DNs used by import mappings sit below it.
        final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
        // Registers the admin DN and password as an extra bind credential, which source configs
        // bind with; any other password makes the connection test fail.
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=org", "secret");
        // Port 0 lets the listener take any free port on the loopback address; source() reads the
        // chosen port back with getListenPort once listening has started.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        // A null schema turns off schema checking, so the entries below are stored as written
        // without validation against object class definitions.
        config.setSchema(null);
        directory = new InMemoryDirectoryServer(config);
        directory.startListening();
        // Parents are added before children: first the suffix, then the people container, then the
        // two leaf entries beneath it.
        directory.add("dn: dc=example,dc=org", "objectClass: domain", "dc: example");
        directory.add("dn: ou=people,dc=example,dc=org", "objectClass: organizationalUnit", "ou: people");
        // The person entry supplies the uid that the import test expects as the imported username.
        directory.add("dn: cn=Jane Doe,ou=people,dc=example,dc=org", "objectClass: inetOrgPerson", "cn: Jane Doe",
                "sn: Doe", "givenName: Jane", "uid: jdoe", "mail: jane@example.org");
        // A host entry placed in the same container as the person, so a machine mapping with the
        // people base DN finds it; its ipHostNumber is the address the machine import test
        // expects.
        directory.add("dn: cn=web01,ou=people,dc=example,dc=org", "objectClass: ipHost", "objectClass: ieee802Device",
                "cn: web01", "ipHostNumber: 10.1.1.1", "macAddress: 00:11:22:33:44:55");
        // Started with an empty settings map plus the license and asset modules; resources and
        // services are then taken from it by class.
        host = TestHost.start(Map.of(), new LicenseModule(), new AssetModule());
        sources = host.get(AssetSourceBackendResource.class);
    }

    @AfterAll
    static void stop() {
        directory.shutDown(true);
    }

    /**
     * Builds an unsaved source that points at the running directory with the admin bind DN; only
     * the title and the password vary between callers.
     */
    private static AssetSourceBackendDto source(String title, String password) {
        return AssetSourceBackendDto.builder().title(title).config(LDAPAssetSourceBackend.Config.create("127.0.0.1",
                directory.getListenPort(), "none", false, "cn=admin,dc=example,dc=org", password)).build();
    }

    /**
     * Wraps an import backend config in a request whose category list is the one the imported user
     * later carries; the other arguments are the same for every mapping.
     */
    private static AssetImportBackendRequest mapping(String title, AssetImportBackendConfig config) {
        return AssetImportBackendRequest.create(title, null, List.of("staff"), 3, config);
    }

    @Test
    void restAnswers402WithoutSecurityLicense() throws Exception {
        // Goes through the HTTP route layer rather than the injected resource and expects 402 for
        // both a list route and a connection-test route.
        assertEquals(402, host.request("GET", "/assets/sources", null).statusCode());
        assertEquals(402, host.request("POST", "/assets/sources/test", "{}").statusCode());
    }

    @Test
    void manageSourcesAndTestTheirConnections() {
        // create returns a response whose entity is the stored DTO, carrying the id that the later
        // calls use.
        final AssetSourceBackendDto created = (AssetSourceBackendDto) sources.create(source("Corp", "secret")).getEntity();
        // Asks for page 1 with 15 per page, filtered by the query and sorted by title ascending;
        // only the first matching title is checked.
        assertEquals("Corp", ((List<?>) sources.listAssets(1, 15, "Corp", "", "title", "asc").jsonValue().get("asset_sources")).stream()
                .map(s -> ((AssetSourceBackendDto) s).title()).findFirst().orElseThrow());
        // update replaces the stored source with the new DTO; the result is read back through the
        // service, not the resource.
        sources.update(created.id(), source("Corp 2", "secret"));
        assertEquals("Corp 2", host.get(AssetSourceBackendService.class).get(created.id()).orElseThrow().title());

        // The connection test on the stored source binds with its saved password and is expected
        // to succeed.
        assertTrue(((AssetSourceTestResult) sources.testExistingConnection(created.id()).getEntity()).isSuccess());
        // testNewConnection checks an unsaved config, here with a password the directory rejects,
        // so the result is unsuccessful and carries at least one error.
        final AssetSourceTestResult wrongPassword = (AssetSourceTestResult) sources.testNewConnection(source("x", "wrong")).getEntity();
        assertFalse(wrongPassword.isSuccess());
        assertFalse(wrongPassword.errors().isEmpty());
        // The bulk test returns one boolean per requested id: true for the working source and
        // false for the other id.
        assertEquals(Map.of(created.id(), true, "000000000000000000000000", false), sources.bulkTestConnections(
                BulkAssetSourceBackendRequest.builder().ids(List.of(created.id(), "000000000000000000000000")).build()).results());

        // A blank title is rejected with a validation exception instead of being stored.
        assertThrows(ValidationFailureException.class, () -> sources.create(source(" ", "secret")));
        // After delete, the service lookup yields an empty Optional.
        sources.delete(created.id());
        assertTrue(host.get(AssetSourceBackendService.class).get(created.id()).isEmpty());
    }

    @Test
    void manageImportMappingsAndRunOrTestImports() {
        // The source must be stored before mappings can be created under its id; creating a
        // mapping under another id fails further down.
        final String sourceId = ((AssetSourceBackendDto) sources.create(source("Import source", "secret")).getEntity()).id();
        final AssetImportBackendResource mappings = host.get(AssetImportBackendResource.class);
        final AssetImportResource imports = host.get(AssetImportResource.class);
        // A user mapping over the people container; its id is the one that imported assets record
        // in importedFrom.
        final AssetImportBackendDto people = (AssetImportBackendDto) mappings.create(sourceId,
                mapping("people", LDAPUserAssetImportBackend.Config.create("ou=people,dc=example,dc=org", null))).getEntity();

        // testNew runs an unsaved machine mapping against the source and returns assets without
        // storing them, which the zero total from the asset search confirms.
        final AssetImportResult hosts = imports.testNew(sourceId, AssetImportTestRequest.builder().assetImportBackendConfiguration(
                mapping("hosts", LDAPMachineAssetImportBackend.Config.create("ou=people,dc=example,dc=org", null))).build());
        // The host entry's ipHostNumber becomes the machine asset's IP address list.
        assertEquals(List.of("10.1.1.1"), ((MachineAsset.Details) hosts.result().get(0).details()).ipAddresses());
        assertEquals(0, host.get(AssetService.class).findPaginated("web01", 1, 15, "asc", "name", null).jsonValue().get("total"));

        // Running the stored mapping twice must not duplicate: the second run reports no errors
        // and returns an asset with the same id as the first.
        final AssetImportResult first = imports.importAssets(sourceId, people.id());
        final AssetImportResult second = imports.importAssets(sourceId, people.id());
        assertEquals(List.of(), second.errors());
        assertEquals(first.result().get(0).id(), second.result().get(0).id());
        // The imported user takes its usernames from uid and its category from the mapping
        // request, and importedFrom names the mapping.
        final AssetDto jane = second.result().get(0);
        assertEquals(List.of("jdoe"), ((UserAsset.Details) jane.details()).usernames());
        assertEquals(List.of("staff"), jane.category());
        assertEquals(people.id(), jane.importedFrom());
        // A completed import stamps lastImportedAt on the mapping.
        assertNotNull(mappings.get(sourceId, people.id()).lastImportedAt());

        // testStored with this id reports failure in its result rather than throwing.
        assertFalse(imports.testStored(sourceId, "000000000000000000000000").isSuccess());
        // An AD user mapping whose base DN is not in the directory produces an unsuccessful
        // result.
        final AssetImportResult badBase = imports.testNew(sourceId, AssetImportTestRequest.builder().assetImportBackendConfiguration(
                mapping("ad", ADUserAssetImportBackend.Config.create("ou=missing,dc=example,dc=org", null))).build());
        assertFalse(badBase.isSuccess());
        // Creating a mapping under this source id is refused with a validation exception.
        assertThrows(ValidationFailureException.class, () -> mappings.create("000000000000000000000000",
                mapping("orphan", LDAPUserAssetImportBackend.Config.create("dc=example,dc=org", null))));

        mappings.delete(sourceId, people.id());
        assertTrue(host.get(AssetImportBackendService.class).get(people.id()).isEmpty());
    }
}
