/*
 * Tests LDAP and Active Directory team sync against an UnboundID in-memory directory started for
 * each test on a free local port. Each test builds an auth-service DTO in one of the two dialects
 * and creates a team sync backend through the injected factory map keyed by config type. It
 * provisions a user through ProvisionerService, then syncs and compares team names. The host is
 * started once for the class, while the directory is rebuilt by every test and shut down after
 * each.
 */
package org.zennoren.plugins.security.teams.sync.backend;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.util.Base64;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.graylog2.security.encryption.EncryptedValueService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.security.EnterpriseSecurityModule;
import org.zennoren.plugins.security.teams.TeamDTO;
import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackend;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendConfig;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendDTO;
import org.zennoren.plugins.security.teams.sync.DBTeamSyncBackendsService;
import org.zennoren.plugins.security.teams.sync.test.TeamSyncBackendTestResult;
import org.zennoren.security.authservice.AuthServiceBackendConfig;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.DBAuthServiceBackendService;
import org.zennoren.security.authservice.ProvisionerService;
import org.zennoren.security.authservice.UserDetails;
import org.zennoren.security.authservice.backend.ADAuthServiceBackendConfig;
import org.zennoren.security.authservice.backend.LDAPAuthServiceBackendConfig;
import org.zennoren.security.authservice.ldap.LDAPConnectorConfig;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Team sync from a directory: the served UnboundID in-memory directory server on 127.0.0.1. */
class LDAPTeamSyncBackendTest {
    private static final String BASE = "dc=example,dc=com";
    private static final String JANE = "cn=Jane Doe,ou=users," + BASE;
    private static TestHost host;
    /**
     * Set by startDirectory, which every test calls first, because stop shuts the directory down
     * after each test.
     */
    private InMemoryDirectoryServer directory;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start(Map.of(), new EnterpriseSecurityModule());
    }

    @AfterEach
    void stop() {
        // Passing true closes open client connections as well as the listener.
        directory.shutDown(true);
    }

    /** Users and groups (devs has Jane, staff has devs, ops has nobody); AD entries carry binary objectGUIDs. */
    private void startDirectory() throws Exception {
        final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        // This bind account serves as the system user in both auth-service configs.
        config.addAdditionalBindCredentials("cn=admin," + BASE, "secret");
        // Port 0 lets the server pick a free port, which authService reads back with
        // getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        config.setSchema(null); // AD's object classes and attributes are not in the standard schema
        directory = new InMemoryDirectoryServer(config);
        directory.startListening();
        directory.add("dn: " + BASE, "objectClass: domain", "dc: example");
        directory.add("dn: ou=users," + BASE, "objectClass: organizationalUnit", "ou: users");
        directory.add("dn: ou=groups," + BASE, "objectClass: organizationalUnit", "ou: groups");
        // The user carries both inetOrgPerson and user classes and both uid and sAMAccountName, so
        // one entry serves the LDAP and AD filters; in LDIF "::" marks a base64 value, so
        // objectGUID holds the raw bytes of the string.
        directory.add("dn: " + JANE, "objectClass: inetOrgPerson", "objectClass: user", "cn: Jane Doe", "sn: Doe", "uid: jane",
                "sAMAccountName: jane", "mail: jane@example.org", "objectGUID:: " + Base64.encode("guid-jane-000001"));
        // Each pair is a group name and its one member: the member of staff is the devs group
        // itself, so the test user is in staff only by nesting, and ops holds only the admin
        // account.
        for (String[] group : new String[][]{{"devs", JANE}, {"staff", "cn=devs,ou=groups," + BASE}, {"ops", "cn=admin," + BASE}}) {
            directory.add("dn: cn=" + group[0] + ",ou=groups," + BASE, "objectClass: groupOfNames", "objectClass: group",
                    "cn: " + group[0], "member: " + group[1], "objectGUID:: " + Base64.encode("guid-" + group[0]));
        }
    }

    private AuthServiceBackendDTO authService(boolean activeDirectory) {
        // A single server at the directory's current port, with the system password encrypted as
        // stored configs hold it.
        final List<LDAPConnectorConfig.Server> servers = List.of(new LDAPConnectorConfig.Server("127.0.0.1", directory.getListenPort()));
        final var password = host.get(EncryptedValueService.class).encrypt("secret");
        final AuthServiceBackendConfig config = activeDirectory
                ? new ADAuthServiceBackendConfig("active-directory", servers, "cn=admin," + BASE, password, "ou=users," + BASE,
                "(&(objectClass=user)(sAMAccountName={0}))", "sAMAccountName", "cn")
                : new LDAPAuthServiceBackendConfig("ldap", servers, "cn=admin," + BASE, password, "ou=users," + BASE,
                "(&(objectClass=inetOrgPerson)(uid={0}))", "entryUUID", "uid", "cn", List.of("mail"));
        // Each call makes a new random id, so every DTO is a separate auth service unless it is
        // saved.
        return AuthServiceBackendDTO.builder().id(new ObjectId().toHexString()).title("directory").config(config).build();
    }

    private static TeamSyncBackend backend(TeamSyncBackendConfig config, AuthServiceBackendDTO authService, Set<String> included) {
        // An empty set means ALL groups; any entries switch the selection to INCLUDE with those
        // ids.
        final TeamSyncBackendDTO dto = TeamSyncBackendDTO.builder().authServiceBackendId(authService.id()).config(config)
                .selectionType(included.isEmpty() ? TeamSyncBackendDTO.SelectionType.ALL : TeamSyncBackendDTO.SelectionType.INCLUDE)
                .selection(included).build();
        return host.injector.getInstance(Key.get(new TypeLiteral<Map<String, TeamSyncBackend.Factory<? extends TeamSyncBackend>>>() {}))
                .get(config.type()).create(dto, authService);
    }

    private static UserDetails login(AuthServiceBackendDTO authService, String uid) {
        // Provisions a user whose auth-service uid is the base64 of the given string; the returned
        // details carry the database id that teamsOf needs.
        return host.get(ProvisionerService.class).provision(UserDetails.builder().authServiceType(authService.config().type())
                .authServiceId(authService.id()).base64AuthServiceUid(Base64.encode(uid)).username("jane")
                .email("jane@example.org").fullName("Jane Doe").build());
    }

    private static Set<String> teamsOf(UserDetails user) {
        return host.get(TeamsService.class).getForUser(user.databaseId().orElseThrow()).stream().map(TeamDTO::name).collect(Collectors.toSet());
    }

    /**
     * Matches all three groups below ou=groups.
     */
    private static final TeamSyncBackendConfig LDAP_GROUPS = LDAPTeamSyncBackendConfig.builder()
            .groupSearchBase("ou=groups," + BASE).groupSearchPattern("(objectClass=groupOfNames)").build();

    @Test
    void ldapTestListsTheGroupsAndLoginSyncsTheUsersNestedGroups() throws Exception {
        startDirectory();
        final AuthServiceBackendDTO authService = authService(false);
        final TeamSyncBackend backend = backend(LDAP_GROUPS, authService, Set.of());

        final TeamSyncBackendTestResult result = backend.test(null, null);
        // The count includes the empty ops group.
        assertEquals("Found 3 group(s)", result.message());

        // entryUUID is an operational attribute that the in-memory server generates, so it must be
        // requested by name; its string is the user's uid under the LDAP config.
        final UserDetails jane = login(authService, directory.getEntry(JANE, "entryUUID").getAttributeValue("entryUUID"));
        backend.syncForUser(jane);
        // devs comes from direct membership and staff through devs.
        assertEquals(Set.of("devs", "staff"), teamsOf(jane));

        // Removing the direct membership also takes away staff, so the next sync removes both
        // teams.
        directory.modify("cn=devs,ou=groups," + BASE, new Modification(ModificationType.DELETE, "member", JANE));
        backend.syncForUser(jane);
        assertEquals(Set.of(), teamsOf(jane));
    }

    @Test
    void activeDirectoryTestListsTheGroupsAndLoginSyncsTheUsersGroups() throws Exception {
        startDirectory();
        final AuthServiceBackendDTO authService = authService(true);
        final TeamSyncBackend backend = backend(ADTeamSyncBackendConfig.builder().groupSearchBase("ou=groups," + BASE)
                .groupSearchPattern("(objectClass=group)").build(), authService, Set.of());

        assertEquals("Found 3 group(s)", backend.test(null, null).message());
        // Under AD the uid is the string whose bytes were stored as objectGUID.
        final UserDetails jane = login(authService, "guid-jane-000001");
        backend.syncForUser(jane);
        assertEquals(Set.of("devs", "staff"), teamsOf(jane));
    }

    @Test
    void loginThroughAStoredLdapOrActiveDirectoryServiceSyncsTheUsersTeams() throws Exception {
        startDirectory();
        for (boolean activeDirectory : new boolean[]{false, true}) {
            // stored, then read back by the provisioner's team sync under its type ("ldap", "active-directory")
            final AuthServiceBackendDTO authService = host.get(DBAuthServiceBackendService.class).save(authService(activeDirectory));
            host.get(DBTeamSyncBackendsService.class).save(TeamSyncBackendDTO.builder().authServiceBackendId(authService.id())
                    .config(activeDirectory ? ADTeamSyncBackendConfig.builder().groupSearchBase("ou=groups," + BASE).groupSearchPattern("(objectClass=group)").build() : LDAP_GROUPS)
                    .selectionType(TeamSyncBackendDTO.SelectionType.ALL).selection(Set.of()).build());
            final String uid = activeDirectory ? "guid-jane-000001" : directory.getEntry(JANE, "entryUUID").getAttributeValue("entryUUID");
            // No syncForUser call is made here, because provisioning itself runs the stored team
            // sync.
            assertEquals(Set.of("devs", "staff"), teamsOf(login(authService, uid)));
        }
    }

    @Test
    void onlySelectedGroupsBecomeTeamsAndUnknownUsersOrBadCredentialsFail() throws Exception {
        startDirectory();
        final AuthServiceBackendDTO authService = authService(false);
        final UserDetails jane = login(authService, directory.getEntry(JANE, "entryUUID").getAttributeValue("entryUUID"));
        // The selection holds the base64 of the staff group's entryUUID string, so only staff
        // becomes a team, even though the user also belongs to devs.
        backend(LDAP_GROUPS, authService, Set.of(Base64.encode(directory.getEntry("cn=staff,ou=groups," + BASE, "entryUUID")
                .getAttributeValue("entryUUID").getBytes(StandardCharsets.UTF_8)))).syncForUser(jane);
        assertEquals(Set.of("staff"), teamsOf(jane));

        // A uid with no directory entry makes syncForUser throw, with a ProvisionException as the
        // cause.
        final RuntimeException unknown = assertThrows(RuntimeException.class, () -> backend(LDAP_GROUPS, authService, Set.of())
                .syncForUser(login(authService, "no-such-uuid")));
        assertInstanceOf(org.zennoren.security.authservice.ProvisionException.class, unknown.getCause());

        final LDAPAuthServiceBackendConfig config = (LDAPAuthServiceBackendConfig) authService.config();
        // The same service with a wrong system password makes test report failure instead of
        // throwing.
        final AuthServiceBackendDTO wrongPassword = authService.toBuilder().config(config.toBuilder()
                .systemUserPassword(host.get(EncryptedValueService.class).encrypt("wrong")).build()).build();
        assertFalse(backend(LDAP_GROUPS, wrongPassword, Set.of()).test(null, null).isSuccess());
    }
}
