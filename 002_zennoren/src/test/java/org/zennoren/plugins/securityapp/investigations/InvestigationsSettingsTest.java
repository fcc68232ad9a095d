/*
 * Runs one test host whose email transport is enabled and aimed at a local GreenMail SMTP server,
 * plus the license, investigations and index adapter modules. Tests write roles, users and legacy
 * documents straight into MongoDB, then check how the investigation resources read them. They
 * cover who can be assigned, whether assignment emails go out, how status and priority edits
 * rewrite stored investigations, and what migrations left behind. The host, its database and its
 * config are shared by all tests, so a setting switched on in one test is switched back off before
 * it ends.
 */
package org.zennoren.plugins.securityapp.investigations;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.net.ServerSocket;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.MigrationHelpers;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.streams.StreamImpl;
import org.graylog2.streams.StreamRouter;
import org.graylog2.streams.StreamService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.security.teams.TeamDTO;
import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.securityapp.common.model.Priority;
import org.zennoren.plugins.securityapp.common.rest.PrioritizeRequest;
import org.zennoren.plugins.securityapp.investigations.index.InvestigationsAdapterModule;
import org.zennoren.plugins.securityapp.investigations.model.DBInvestigationService;
import org.zennoren.plugins.securityapp.investigations.model.Investigation;
import org.zennoren.plugins.securityapp.investigations.model.Status;
import org.zennoren.plugins.securityapp.investigations.rest.CreateInvestigationRequest;
import org.zennoren.plugins.securityapp.investigations.rest.InvestigationConfigResource;
import org.zennoren.plugins.securityapp.investigations.rest.InvestigationResource;
import org.zennoren.plugins.securityapp.investigations.rest.PriorityResource;
import org.zennoren.plugins.securityapp.investigations.rest.PriorityResponse;
import org.zennoren.plugins.securityapp.investigations.rest.SimpleTeamDto;
import org.zennoren.plugins.securityapp.investigations.rest.SimpleUserDto;
import org.zennoren.plugins.securityapp.investigations.rest.StatusResource;
import org.zennoren.plugins.securityapp.investigations.rest.StatusResponse;
import org.zennoren.plugins.securityapp.migrations.InvestigationEventsStreamConfig;
import org.zennoren.plugins.securityapp.migrations.InvestigationMessagesStreamConfig;
import org.zennoren.plugins.securityapp.migrations.V20230605205600_ConsolidateInvestigationNotes;
import org.zennoren.plugins.views.search.rest.PermittedStreams;
import org.zennoren.security.UserContext;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InvestigationsSettingsTest {
    private static final UserContext ROOT = new UserContext("admin", Set.of("*"));
    private static TestHost host;
    private static GreenMail smtp;
    private static InvestigationResource investigations;

    @BeforeAll
    static void start() throws Exception {
        // Binds a server socket to port 0 to get a free port number, then closes it so GreenMail
        // can listen there; the same number goes into the host's email settings.
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        smtp.start();
        // The email settings point the host's mail transport at the GreenMail listener on the
        // loopback address.
        host = TestHost.start(Map.of("transport_email_enabled", "true", "transport_email_hostname", "127.0.0.1",
                "transport_email_port", String.valueOf(port)), new LicenseModule(), new InvestigationsModule(), new InvestigationsAdapterModule());
        investigations = host.get(InvestigationResource.class);
        TestHost.actAsRoot();
    }

    @AfterAll
    static void stop() {
        // Only the mail server is stopped here.
        smtp.stop();
    }

    @Test
    void assigneeListsConfigAndAssignmentEmail() throws Exception {
        final MongoDatabase db = host.get(MongoConnection.class).getMongoDatabase();
        // A role granting investigation read access; insertOne fills in its _id, which the user
        // documents then reference as a hex string.
        final Document role = new Document("name", "Investigator").append("permissions", List.of("investigations:read"));
        db.getCollection("roles").insertOne(role);
        // The first user holds the role and has an email address, so it is both assignable and the
        // mail recipient below.
        final Document ana = new Document("username", "ana").append("full_name", "Ana Lyst").append("email", "ana@example.org")
                .append("roles", List.of(role.getObjectId("_id").toHexString()));
        // The second user has no roles and is expected to be left out of the assignable users.
        db.getCollection("users").insertMany(List.of(ana, new Document("username", "bob").append("roles", List.of())));
        final String anaId = ana.getObjectId("_id").toHexString();
        // a user stored as the migrations store theirs
        final String cleoId = host.get(MigrationHelpers.class).ensureUser("cleo", "secret", "Cleo", "Sec", "cleo@example.org",
                Set.of(role.getObjectId("_id").toHexString()));
        // A team holding only the first user; assigning an investigation to the team mails that
        // member.
        final TeamDTO team = host.get(TeamsService.class).save(TeamDTO.builder().name("SOC").users(Set.of(anaId)).build());

        // Exactly the two users who hold the role are assignable; the role-less user is not.
        assertEquals(Set.of(anaId, cleoId), investigations.getInvestigationUsers(ROOT).users().stream().map(SimpleUserDto::id).collect(Collectors.toSet()));
        // The check is exact, so any team saved elsewhere in this host would break it.
        assertEquals(List.of("SOC"), investigations.getInvestigationTeams(ROOT).teams().stream().map(SimpleTeamDto::name).toList());

        final InvestigationConfigResource config = host.get(InvestigationConfigResource.class);
        // Assignment notifications start disabled; updateConfiguration toggles the stored flag.
        assertFalse(config.getInvestigation().enableAssignmentNotifications());
        config.updateConfiguration(true);
        assertTrue(config.getInvestigation().enableAssignmentNotifications());

        // Once notifications are on, creating an investigation assigned to the team sends one
        // mail; the wait allows up to 20 seconds for it to arrive.
        investigations.create(CreateInvestigationRequest.Builder.create().name("Ransom note").assignedTo(team.id()).build(), ROOT);
        assertTrue(smtp.waitForIncomingEmail(20_000, 1));
        final MimeMessage mail = smtp.getReceivedMessages()[0];
        // The subject ends with " assigned: " followed by the investigation name, and the first
        // recipient is the team member's address.
        assertTrue(mail.getSubject().endsWith(" assigned: Ransom note"));
        assertEquals("ana@example.org", mail.getRecipients(Message.RecipientType.TO)[0].toString());
        // Switches notifications back off, so later creations with assignees in the shared host
        // send no mail.
        config.updateConfiguration(false);
    }

    @Test
    void statusesAndPrioritiesRewriteTheirInvestigations() {
        final StatusResource statuses = host.get(StatusResource.class);
        final PriorityResource priorities = host.get(PriorityResource.class);
        final DBInvestigationService stored = host.get(DBInvestigationService.class);
        // create returns the stored status as its entity; its id drives the rename, default and
        // delete calls.
        final Status triage = (Status) statuses.create("Triage").getEntity();
        // Priorities sorted ascending by value; the investigation takes the first one's value.
        final List<PriorityResponse> before = priorities.listPriorities(1, 50, "", "priority", "asc").stream().toList();
        final Investigation inv = (Investigation) investigations.create(CreateInvestigationRequest.Builder.create()
                .name("Exfil").status("Triage").priority(before.get(0).priority()).build(), ROOT).getEntity();

        // Renaming a status rewrites the status text on the investigations that use it.
        statuses.update(triage.id(), "Triaged");
        assertEquals("Triaged", stored.get(inv.id()).orElseThrow().status());
        // After setDefault, the renamed status is the only default; removeDefault then leaves
        // none.
        statuses.setDefault(triage.id());
        assertEquals(List.of("Triaged"), statuses.listStatuses(1, 50, "", "status", "asc").stream()
                .filter(StatusResponse::isDefault).map(StatusResponse::status).toList());
        statuses.removeDefault();
        assertTrue(statuses.listStatuses(1, 50, "", "status", "asc").stream().noneMatch(StatusResponse::isDefault));
        // Deleting a status in use leaves its investigations with an empty status string.
        statuses.delete(triage.id());
        assertEquals("", stored.get(inv.id()).orElseThrow().status());

        // reverse the order: the investigation follows its priority to the new value
        final List<Priority> reversed = before.stream().map(p -> Priority.builder().id(p.id()).text(p.text())
                .priority(before.size() + 1 - p.priority()).build()).toList();
        // Each new value is size + 1 - old, so with values 1 to 4, 1 becomes 4 and 4 becomes 1;
        // the investigation held the first value and now holds the largest, which equals the list
        // size.
        priorities.updatePriorities(PrioritizeRequest.create(reversed));
        assertEquals(before.size(), stored.get(inv.id()).orElseThrow().priority());
        // Sorted again in memory by value; the priority that was first is now last.
        final List<PriorityResponse> after = priorities.listPriorities(1, 50, "", "priority", "asc").stream()
                .sorted(Comparator.comparingInt(PriorityResponse::priority)).toList();
        assertEquals(before.get(0).id(), after.get(after.size() - 1).id());

        // setDefault marks only that priority as default.
        priorities.setDefault(before.get(0).id());
        assertTrue(priorities.listPriorities(1, 50, "", "priority", "asc").stream().filter(PriorityResponse::isDefault)
                .allMatch(p -> p.id().equals(before.get(0).id())));
        priorities.removeDefault();
        // Deleting a priority in use sets the investigation's priority to null, unlike the empty
        // string a deleted status leaves.
        priorities.delete(before.get(0).id());
        assertNull(stored.get(inv.id()).orElseThrow().priority());
    }

    @Test
    void migrationsMakeDefaultsStreamsAndNotesAndPermittedStreamsHideTheStreams() {
        // Stream ids for the investigation messages and events streams are read from cluster
        // config.
        final ClusterConfigService clusterConfig = host.get(ClusterConfigService.class);
        final String messages = clusterConfig.get(InvestigationMessagesStreamConfig.class).streamId();
        final String events = clusterConfig.get(InvestigationEventsStreamConfig.class).streamId();
        final StreamService streams = host.get(StreamService.class);
        // A plain enabled stream, saved for comparison with the investigation streams.
        final String plain = streams.save(new StreamImpl(new ObjectId(), Map.of("title", "Web", "disabled", false), List.of(), Set.of(), null));

        // Both investigation streams exist in the stream store.
        assertTrue(streams.loadAll().stream().map(s -> s.getId()).toList().containsAll(List.of(messages, events)));
        // PermittedStreams, even with a check that allows every id, returns only the default
        // stream and the plain one, so the investigation streams are hidden; the set is exact, so
        // any other stream saved in this host would break it.
        assertEquals(Set.of(StreamRouter.DEFAULT_STREAM_ID, plain), host.get(PermittedStreams.class).load(id -> true));

        // These default status names must be present; other statuses may also exist.
        final List<String> statusNames = host.get(StatusResource.class).listStatuses(1, 50, "", "status", "asc").stream().map(StatusResponse::status).toList();
        assertTrue(statusNames.containsAll(List.of("New", "In Progress", "On Hold", "Closed")));
        // Likewise, at least these three priority names must be present.
        final List<String> priorityNames = host.get(PriorityResource.class).listPriorities(1, 50, "", "priority", "asc").stream().map(PriorityResponse::text).toList();
        assertTrue(priorityNames.containsAll(List.of("Medium", "High", "Critical")));

        // an investigation stored before notes became a list
        final Investigation inv = (Investigation) investigations.create(CreateInvestigationRequest.Builder.create().name("Old").build(), ROOT).getEntity();
        // Overwrites notes with a single string directly in MongoDB, the shape the notes migration
        // converts.
        host.get(MongoConnection.class).getMongoDatabase().getCollection(DBInvestigationService.COLLECTION_NAME)
                .updateOne(Filters.eq("_id", new ObjectId(inv.id())), Updates.set("notes", "legacy text"));
        // Running the notes migration turns that string into a note list whose first note's
        // content is the old text.
        host.get(V20230605205600_ConsolidateInvestigationNotes.class).upgrade();
        assertEquals("legacy text", host.get(DBInvestigationService.class).get(inv.id()).orElseThrow().notes().get(0).content());
    }
}
