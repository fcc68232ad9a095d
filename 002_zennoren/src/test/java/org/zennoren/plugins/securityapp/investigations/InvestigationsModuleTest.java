/*
 * Boots one test host with the license, investigations and index adapter modules, then exercises
 * investigation CRUD, notes, log evidence and notification-driven creation by calling the injected
 * resource directly. ROOT carries a wildcard permission set for calls that take a user context,
 * and searchUser approves every permission check for calls that take a search user. All tests
 * share the host and its stored investigations, so list checks filter by name and each test reads
 * back only the ids it created. One test goes through HTTP and checks the 402 status on three
 * routes.
 */
package org.zennoren.plugins.securityapp.investigations;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.NotFoundException;

import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indices.Indices;
import org.junit.jupiter.api.BeforeAll;
import org.zennoren.events.event.EventDto;
import org.zennoren.events.notifications.DBNotificationService;
import org.zennoren.events.notifications.EventNotificationConfig;
import org.zennoren.events.notifications.EventNotificationContext;
import org.zennoren.events.notifications.NotificationDto;
import org.zennoren.events.processor.EventDefinitionDto;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.securityapp.investigations.index.InvestigationsAdapterModule;
import org.zennoren.plugins.securityapp.investigations.model.EvidenceLog;
import org.zennoren.plugins.securityapp.investigations.notification.CreateInvestigationNotification;
import org.zennoren.plugins.securityapp.investigations.notification.CreateInvestigationNotificationConfig;
import org.zennoren.plugins.securityapp.investigations.model.Investigation;
import org.zennoren.plugins.securityapp.investigations.rest.CreateInvestigationRequest;
import org.zennoren.plugins.securityapp.investigations.rest.InvestigationDetails;
import org.zennoren.plugins.securityapp.investigations.rest.InvestigationListItem;
import org.zennoren.plugins.securityapp.investigations.rest.InvestigationResource;
import org.zennoren.plugins.securityapp.investigations.rest.NoteDetails;
import org.zennoren.plugins.securityapp.investigations.rest.UpdateEvidenceRequest;
import org.zennoren.plugins.securityapp.investigations.rest.UpdateInvestigationRequest;
import org.zennoren.plugins.views.search.permissions.SearchUser;
import org.zennoren.security.UserContext;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InvestigationsModuleTest {
    /**
     * Username with a permission set holding a single wildcard; passed wherever a resource method
     * takes the acting user.
     */
    private static final UserContext ROOT = new UserContext("admin", Set.of("*"));
    private static TestHost host;
    private static InvestigationResource investigations;
    /**
     * Built in start from ROOT's user and a predicate that answers true for every permission.
     */
    private static SearchUser searchUser;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start(Map.of(), new LicenseModule(), new InvestigationsModule(), new InvestigationsAdapterModule());
        investigations = host.get(InvestigationResource.class);
        searchUser = new SearchUser(ROOT.getUser(), permission -> true);
        TestHost.actAsRoot();
    }

    @Test
    void restAnswers402WithoutSecurityLicense() throws Exception {
        // Requests through the HTTP layer expect 402 on the list, create and config routes, unlike
        // the direct resource calls in the other tests.
        assertEquals(402, host.request("GET", "/investigations", null).statusCode());
        assertEquals(402, host.request("POST", "/investigations", "{\"name\":\"x\"}").statusCode());
        assertEquals(402, host.request("GET", "/investigations/config", null).statusCode());
    }

    @Test
    void createListEditArchiveAndDeleteWithNotes() {
        // The note given at creation becomes the investigation's first note.
        final Investigation created = (Investigation) investigations.create(
                CreateInvestigationRequest.Builder.create().name("Phishing wave").note("first look").build(), ROOT).getEntity();

        // Lists only unarchived investigations; names narrows them to this test's titles.
        assertEquals(List.of("Phishing wave"), names(false));

        // addNewNote appends, so the notes read back keep creation order: the original note, then
        // the added one.
        investigations.addNewNote(created.id(), "second", ROOT);
        InvestigationDetails details = investigations.getInvestigation(created.id(), searchUser);
        assertEquals(List.of("first look", "second"), details.notes().stream().map(NoteDetails::content).toList());
        // Note ids are taken from this read because edit and delete address notes by id.
        final String firstNote = details.notes().get(0).id();

        // Edits the first note and deletes the second, so only the edited text remains.
        investigations.editNote(created.id(), firstNote, "edited", ROOT);
        investigations.deleteNote(created.id(), details.notes().get(1).id(), ROOT);
        assertEquals(List.of("edited"), investigations.getInvestigation(created.id(), searchUser).notes().stream().map(NoteDetails::content).toList());
        // Deleting a note by this id throws NotFoundException instead of succeeding quietly.
        assertThrows(NotFoundException.class, () -> investigations.deleteNote(created.id(), "000000000000000000000000", ROOT));

        // editInvestigation reports problems in an errors list rather than by exception; an empty
        // list means the rename was stored.
        assertEquals(List.of(), investigations.editInvestigation(created.id(),
                UpdateInvestigationRequest.builder().name("Phishing wave 2").build()).errors());
        // Archiving moves the investigation out of the default list and into the archived one,
        // under its new name.
        investigations.archive(created.id(), true);
        assertEquals(List.of(), names(false));
        assertEquals(List.of("Phishing wave 2"), names(true));

        // After deletion, reading the investigation throws NotFoundException.
        investigations.deleteInvestigation(created.id(), ROOT);
        assertThrows(NotFoundException.class, () -> investigations.getInvestigation(created.id(), searchUser));
    }

    @Test
    void logEvidenceIsCopiedToTheInvestigationIndexAndRemoved() {
        // Creates the source index through the adapter, using a hand-built index set whose name,
        // alias and managed index all match.
        final Indices indices = host.get(Indices.class);
        indices.create("graylog_0", sourceIndexSet());
        // Writes one document with id m1; its stream id is the same one the event helper uses.
        indices.write("graylog_0", Map.of("m1", Map.of("message", "failed login", "source", "web-1",
                "timestamp", "2026-01-01 10:00:00.000", "streams", List.of("000000000000000000000001"))));
        final Investigation created = (Investigation) investigations.create(
                CreateInvestigationRequest.Builder.create().name("Login failures").build(), ROOT).getEntity();
        // Evidence refers to a log by its document id and its source index.
        final List<EvidenceLog> logs = List.of(EvidenceLog.builder().id("m1").index("graylog_0").build());

        // addEvidence copies the log: the stored evidence keeps the document id, its index names
        // where the copy lives, and the copy records the source index in original_index.
        assertEquals(List.of(), investigations.addEvidence(created.id(), UpdateEvidenceRequest.builder().logs(logs).build(), searchUser).errors());
        final EvidenceLog copy = investigations.getInvestigation(created.id(), searchUser).logs().iterator().next();
        assertEquals("m1", copy.id());
        assertEquals("graylog_0", indices.get(copy.index(), "m1").orElseThrow().get("original_index"));

        // Removing the same reference clears the investigation's logs and deletes the copied
        // document.
        investigations.removeEvidence(created.id(), UpdateEvidenceRequest.builder().logs(logs).build(), searchUser);
        assertEquals(Set.of(), investigations.getInvestigation(created.id(), searchUser).logs());
        assertTrue(indices.get(copy.index(), "m1").isEmpty());
    }

    @Test
    void eventNotificationCreatesThenReusesItsInvestigation() throws Exception {
        final DBNotificationService notifications = host.get(DBNotificationService.class);
        // The stored config names no investigation yet; the first execution creates one and writes
        // its id back into this notification's config.
        final NotificationDto stored = notifications.save(new NotificationDto(null, "to investigation", null,
                CreateInvestigationNotificationConfig.builder().type(CreateInvestigationNotificationConfig.TYPE_NAME).createNewInvestigation(false).build()));
        final EventDefinitionDto definition = EventDefinitionDto.builder().title("Brute force").build();

        // The config is re-read from storage before each call, so the second call sees the
        // investigation id that the first one wrote.
        notify(stored.id(), notifications.get(stored.id()).orElseThrow().config(), event("e1"), definition);
        final String investigationId = ((CreateInvestigationNotificationConfig) notifications.get(stored.id()).orElseThrow().config()).investigationId();
        notify(stored.id(), notifications.get(stored.id()).orElseThrow().config(), event("e2"), definition);

        final InvestigationDetails details = investigations.getInvestigation(investigationId, searchUser);
        // The generated name is the definition title plus " (Auto Generated)", and both events end
        // up on the same investigation.
        assertEquals("Brute force (Auto Generated)", details.name());
        assertEquals(Set.of("e1", "e2"), details.events().stream().map(EventDto::id).collect(Collectors.toSet()));
    }

    /**
     * Builds an event with the given id; its stream id matches the log written in the evidence
     * test, and the other fields are fixed.
     */
    private static EventDto event(String id) {
        return new EventDto(id, "aggregation-v1", "def-1", "2026-01-01 10:00:00.000", "5 failed logins", "node",
                Set.of("000000000000000000000001"), 2, true, Map.of());
    }

    /**
     * Gets a fresh notification from the factory for each call and runs it with a context built
     * from the given ids, config, event and definition, plus an empty list.
     */
    private static void notify(String notificationId, EventNotificationConfig config, EventDto event, EventDefinitionDto definition) throws Exception {
        host.get(CreateInvestigationNotification.Factory.class).create()
                .execute(new EventNotificationContext(notificationId, config, List.of(), event, definition));
    }

    /**
     * Minimal index set for creating the source index: getConfig returns null, and the prefix,
     * write alias and managed indices describe the single index the evidence test uses.
     */
    private static IndexSet sourceIndexSet() {
        return new IndexSet() {
            public IndexSetConfig getConfig() {
                return null;
            }

            public String getIndexPrefix() {
                return "graylog";
            }

            public String getWriteIndexAlias() {
                return "graylog_0";
            }

            public String[] getManagedIndices() {
                return new String[]{"graylog_0"};
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(boolean archived) {
        final Map<String, Object> page = investigations.listInvestigations(1, 15, "", "", "name", "asc", archived).jsonValue();
        return ((List<InvestigationListItem>) page.get("investigations")).stream().map(InvestigationListItem::name)
                .filter(name -> name.startsWith("Phishing")).toList(); // other tests add their own
    }
}
