/*
 * Manages security investigations: creating, listing, editing, archiving and deleting them,
 * keeping their notes, and attaching dashboards, searches, events and logs as evidence. Evidence
 * lives in two places: ID sets on the stored investigation and entries in a separate investigation
 * index, so the add, update, remove and delete paths touch both. Requested assignee, priority and
 * status values are checked against the user, team, priority and status stores before anything is
 * saved. Edits collect readable error strings into lists, while a missing investigation raises
 * NotFoundException. Alert notifications can create or reuse an investigation and index the
 * triggering event, and cluster config holds the investigation settings.
 */
package org.zennoren.plugins.securityapp.investigations;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.subject.Subject;
import org.bson.types.ObjectId;
import org.zennoren.events.event.Event;
import org.zennoren.events.event.EventDto;
import org.zennoren.events.notifications.EventNotificationContext;
import org.zennoren.events.processor.EventDefinitionDto;
import org.zennoren.plugins.security.shares.EnterpriseGranteeService;
import org.zennoren.plugins.security.teams.TeamDTO;
import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.securityapp.investigations.index.InvestigationIndexService;
import org.zennoren.plugins.securityapp.investigations.model.DBInvestigationService;
import org.zennoren.plugins.securityapp.investigations.model.DBPriorityService;
import org.zennoren.plugins.securityapp.investigations.model.DBStatusService;
import org.zennoren.plugins.securityapp.investigations.model.EvidenceLog;
import org.zennoren.plugins.securityapp.investigations.model.Investigation;
import org.zennoren.plugins.securityapp.investigations.model.InvestigationsConfig;
import org.zennoren.plugins.securityapp.investigations.model.Note;
import org.zennoren.plugins.securityapp.investigations.notification.CreateInvestigationNotificationConfig;
import org.zennoren.plugins.securityapp.investigations.notification.InvestigationNotificationService;
import org.zennoren.plugins.securityapp.investigations.rest.BulkAddEvidenceRequest;
import org.zennoren.plugins.securityapp.investigations.rest.BulkUpdateRequest;
import org.zennoren.plugins.securityapp.investigations.rest.BulkUpdateRequests;
import org.zennoren.plugins.securityapp.investigations.rest.CreateInvestigationRequest;
import org.zennoren.plugins.securityapp.investigations.rest.InvestigationDetails;
import org.zennoren.plugins.securityapp.investigations.rest.InvestigationListItem;
import org.zennoren.plugins.securityapp.investigations.rest.NoteDetails;
import org.zennoren.plugins.securityapp.investigations.rest.SimpleTeamDto;
import org.zennoren.plugins.securityapp.investigations.rest.SimpleUserDto;
import org.zennoren.plugins.securityapp.investigations.rest.UpdateEvidenceRequest;
import org.zennoren.plugins.securityapp.investigations.rest.UpdateInvestigationRequest;
import org.zennoren.plugins.securityapp.investigations.rest.UpdateInvestigationResponse;
import org.zennoren.plugins.securityapp.investigations.rest.ViewDetails;
import org.zennoren.plugins.views.search.permissions.SearchUser;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewSummaryDTO;
import org.zennoren.plugins.views.search.views.ViewSummaryService;
import org.graylog2.database.PaginatedList;
import org.graylog2.indexer.messages.IndexingError;
import org.graylog2.indexer.results.ResultMessage;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.database.users.User;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.search.SearchQuery;
import org.graylog2.search.SearchQueryField;
import org.graylog2.search.SearchQueryParser;
import org.graylog2.shared.users.Role;
import org.graylog2.shared.users.UserService;
import org.graylog2.users.RoleService;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.graylog2.shared.utilities.StringUtils.f;

/**
 * Apart from the injected collaborators, the only field built here is the query parser; no request
 * data is kept in fields between calls.
 */
public class InvestigationService {
    private final DBInvestigationService dbInvestigationService;
    private final DBPriorityService dbPriorityService;
    private final DBStatusService dbStatusService;
    private final ViewSummaryService viewSummaryService;
    private final SearchQueryParser searchQueryParser;
    private final UserService userService;
    private final TeamsService teamsService;
    private final InvestigationIndexService indexService;
    private final ClusterConfigService clusterConfigService;
    private final EnterpriseGranteeService granteeService;
    private final RoleService roleService;
    private final InvestigationNotificationService notificationService;

    private static final Logger LOG = LoggerFactory.getLogger(InvestigationService.class);

    /**
     * Maps the query key "id" to the stored "_id" field typed as an ObjectId, so a term like
     * "id:abc" becomes a match on document IDs; the ID queries built by buildJointIDQuery rely on
     * this.
     */
    private static final ImmutableMap<String, SearchQueryField> SEARCH_FIELD_MAPPING = ImmutableMap.<String, SearchQueryField>builder()
            .put("id", SearchQueryField.create("_id", SearchQueryField.Type.OBJECT_ID))
            .build();

    /**
     * Shown as a note's author when the stored creator ID no longer loads a user.
     */
    private static final String DELETED_USER_NAME = "Non-Existent User";
    /**
     * Stored as a note's createdBy in place of a user ID for investigations created from alerts;
     * getNoteDetails checks for it before attempting a user lookup.
     */
    private static final String NOTIFICATION_USER_NAME = "Investigation Notification";

    @Inject
    public InvestigationService(DBInvestigationService dbInvestigationService,
                                ViewSummaryService viewSummaryService,
                                UserService userService,
                                TeamsService teamsService,
                                DBPriorityService dbPriorityService,
                                DBStatusService dbStatusService,
                                InvestigationIndexService indexService,
                                ClusterConfigService clusterConfigService,
                                EnterpriseGranteeService granteeService,
                                RoleService roleService,
                                InvestigationNotificationService notificationService) {
        this.dbInvestigationService = dbInvestigationService;
        this.viewSummaryService = viewSummaryService;
        this.userService = userService;
        this.teamsService = teamsService;
        this.dbPriorityService = dbPriorityService;
        this.dbStatusService = dbStatusService;
        this.indexService = indexService;
        this.clusterConfigService = clusterConfigService;
        this.granteeService = granteeService;
        this.roleService = roleService;
        this.notificationService = notificationService;
        // "id" is the default field, so bare terms in a parsed query are also matched against IDs.
        this.searchQueryParser = new SearchQueryParser("id", SEARCH_FIELD_MAPPING);
    }

    /**
     * Validation runs after the optional note is built but before the save, so an unknown
     * assignee, priority or status throws BadRequestException and nothing is stored. The instance
     * returned by the store, not the built one, is passed to the notification service and
     * returned.
     */
    public Investigation createInvestigation(CreateInvestigationRequest request,
                                             String userId) {
        // One timestamp is shared by the first note, createdAt and updatedAt, so a new
        // investigation shows them as equal.
        DateTime now = DateTime.now(DateTimeZone.UTC);
        List<Note> notes = new ArrayList<>();
        if (request.note() != null) {
            Note note = Note.builder()
                    .id(new ObjectId().toString())
                    .createdAt(now)
                    .createdBy(userId)
                    .content(request.note())
                    .build();
            notes.add(note);
        }

        //validate assignedTo, priority and status values that the user is trying to set
        if (request.assignedTo() != null && !validateFieldValue("assigned_to", request.assignedTo())) {
            throw new BadRequestException("Unable to find user or team to assign investigation.");
        }
        if (request.priority() != null && !validateFieldValue("priority", request.priority())) {
            throw new BadRequestException(f("Unable to find priority '%s' to assign to investigation.", request.priority()));
        }
        if (request.status() != null && !validateFieldValue("status", request.status())) {
            throw new BadRequestException(f("Unable to find status '%s' to assign to investigation.", request.status()));
        }
        // Evidence sets start as empty mutable HashSets; later methods such as removeEvidence and
        // handleAlertNotification add to or remove from the sets they read back.
        Investigation investigation = Investigation.builder()
                .archived(false)
                .name(request.name())
                .priority(request.priority())
                .status(request.status())
                .assignedTo(request.assignedTo())
                .createdAt(now)
                .updatedAt(now)
                .searches(new HashSet<>())
                .dashboards(new HashSet<>())
                .events(new HashSet<>())
                .logs(new HashSet<>())
                .notes(notes)
                .build();
        Investigation saved = dbInvestigationService.save(investigation);
        notificationService.sendEmail(saved);
        return saved;
    }

    /**
     * The filter predicate goes to the database layer together with the paging arguments. Results
     * are reduced to list items without notes or evidence, the total is copied from the stored
     * result, and a missing grand total becomes 0.
     */
    public PaginatedResponse<InvestigationListItem> findPaginated(String query,
                                                                  int page,
                                                                  int perPage,
                                                                  String order,
                                                                  String sort,
                                                                  Predicate<Investigation> filter) {
        LOG.debug("Query: {}", query);
        PaginatedList<Investigation> paginatedList = dbInvestigationService.findPaginated(query, page, perPage, order, sort, filter);
        List<InvestigationListItem> listItems = paginatedList.delegate()
                .stream()
                .map(this::mapInvestigationToListItem)
                .collect(Collectors.toList());

        PaginatedList<InvestigationListItem> paginatedListItems = new PaginatedList<>(
                listItems,
                paginatedList.pagination().total(),
                page,
                perPage,
                paginatedList.grandTotal().orElse(0L)
        );
        return PaginatedResponse.create("investigations", paginatedListItems);
    }

    /**
     * Throws NotFoundException for an unknown ID; otherwise the stored investigation is expanded
     * into details with evidence taken from the index.
     */
    public InvestigationDetails getInvestigation(String id, Subject subject, SearchUser searchUser) {
        Investigation investigation = dbInvestigationService.get(id).orElseThrow(() -> new NotFoundException("Unable to find investigation."));
        return getInvestigationDetails(investigation, subject, searchUser);
    }

    /**
     * A null request field keeps the current value. Every field is validated before deciding, so
     * one invalid field blocks the whole update and nothing is saved. The returned list is empty
     * on success and otherwise holds one message per failed field.
     */
    public List<String> editInvestigation(String id, UpdateInvestigationRequest request) {
        Investigation investigation = dbInvestigationService.get(id).orElseThrow(() -> new NotFoundException("Unable to find investigation to edit."));
        String newName = investigation.name();
        List<String> errors = new ArrayList<>();
        if (request.name() != null) {
            if (request.name().isBlank()) {
                errors.add("Investigation name cannot be blank.");
            } else {
                newName = request.name();
            }
        }

        Integer newPriority = getValidatedPriorityValue(request.priority(), investigation.priority(), errors);
        String newStatus = getValidatedValue("status", request.status(), investigation.status(), errors);
        // Captured before the rebuild so the assignee can be compared afterwards.
        String existingAssignedTo = investigation.assignedTo();
        String newAssignedTo = getValidatedValue("assigned_to", request.assignedTo(), investigation.assignedTo(), errors);
        // A null archived flag keeps the current state rather than unarchiving.
        boolean archived = request.archived() == null ? investigation.archived() : request.archived();
        if (errors.isEmpty()) {
            investigation = investigation.toBuilder()
                    .name(newName)
                    .priority(newPriority)
                    .status(newStatus)
                    .assignedTo(newAssignedTo)
                    .archived(archived)
                    .build();
            dbInvestigationService.saveWithUpdatedAt(investigation, DateTime.now(DateTimeZone.UTC));
            // check if assignedTo has changed and send an email if it has
            if (!Objects.equals(existingAssignedTo, newAssignedTo) && newAssignedTo != null) {
                notificationService.sendEmail(investigation);
            }
        }
        return errors;
    }

    /**
     * A priority of 0 clears it to null; other values must exist in the priority store. Stores
     * through save rather than saveWithUpdatedAt, so no new update time is passed here.
     */
    public List<String> updatePriority(String id, Integer priority) {
        Investigation investigation = dbInvestigationService.get(id).orElseThrow(() -> new NotFoundException("Unable to find investigation to edit."));
        List<String> errors = new ArrayList<>();
        Integer newPriority = getValidatedPriorityValue(priority, investigation.priority(), errors);
        if (errors.isEmpty()) {
            investigation = investigation.toBuilder().priority(newPriority).build();
            dbInvestigationService.save(investigation);
        }
        return errors;
    }

    /**
     * A blank status is stored as "" without lookup; a non-blank one must exist in the status
     * store, otherwise the list holds an error and nothing is saved.
     */
    public List<String> updateStatus(String id, String status) {
        Investigation investigation = dbInvestigationService.get(id).orElseThrow(() -> new NotFoundException("Unable to find investigation to edit."));
        List<String> errors = new ArrayList<>();
        String newStatus = getValidatedValue("status", status, investigation.status(), errors);
        if (errors.isEmpty()) {
            investigation = investigation.toBuilder().status(newStatus).build();
            dbInvestigationService.save(investigation);
        }
        return errors;
    }

    /**
     * Delegates to the bulk path with a one-element list, so errors come back as a list rather
     * than as an exception.
     */
    public List<String> deleteInvestigation(String id) {
        return deleteInvestigations(List.of(id));
    }

    /**
     * Each ID is handled on its own: a missing or failing investigation adds its message and the
     * loop continues. Index clean-up is grouped by evidence ID, so the index service is called
     * once per distinct log or event. Example: if A and B both hold log L1, one call removes L1
     * from [A, B].
     */
    public List<String> deleteInvestigations(List<String> ids) {
        List<String> errors = new ArrayList<>();

        Multimap<String, Investigation> logsMultimap = ArrayListMultimap.create();
        Multimap<String, Investigation> eventsMultimap = ArrayListMultimap.create();

        ids.forEach(id -> {
            try {
                Investigation investigation = dbInvestigationService.get(id)
                        .orElseThrow(() -> new NotFoundException(f("Unable to find investigation with ID %s to delete.", id)));
                // Deletion comes before the evidence is queued, so if it throws, that
                // investigation's logs and events are not removed from the index.
                dbInvestigationService.delete(investigation);
                investigation.logs().forEach(log -> logsMultimap.put(log.id(), investigation));
                investigation.events().forEach(event -> eventsMultimap.put(event, investigation));
            } catch (Exception e) {
                errors.add(e.getMessage());
            }
        });

        // Runs only after the loop, and covers only investigations that were deleted without
        // error.
        logsMultimap.asMap().forEach((key, value) -> indexService.removeLogFromInvestigations(value, key));
        eventsMultimap.asMap().forEach((key, value) -> indexService.removeEventFromInvestigations(value, key));

        return errors;
    }

    /**
     * The note is appended to the investigation's notes list in place, then saved with the same
     * timestamp the note carries.
     */
    public Investigation addNewNote(String investigationId, String note, String userId) {
        Investigation investigation = dbInvestigationService.get(investigationId)
                .orElseThrow(() -> new NotFoundException("Unable to find investigation to add note."));
        DateTime now = DateTime.now(DateTimeZone.UTC);
        Note newNote = Note.builder()
                .id(new ObjectId().toString())
                .createdBy(userId)
                .createdAt(now)
                .content(note)
                .build();
        investigation.notes().add(newNote);
        return dbInvestigationService.saveWithUpdatedAt(investigation, now);
    }

    /**
     * The note is found by ID, or NotFoundException is thrown. The edited copy keeps the note ID,
     * but its createdBy and createdAt are overwritten with the editor and the current time, and
     * because it is removed and re-added it moves to the end of the list.
     */
    public Investigation editNote(String investigationId, String noteId, String content, String userId) {
        Investigation investigation = dbInvestigationService.get(investigationId)
                .orElseThrow(() -> new NotFoundException("Unable to find investigation to edit note."));
        Note existingNote = investigation.notes()
                .stream()
                .filter(note -> noteId.equals(note.id()))
                .findFirst()
                .orElseThrow(() -> new NotFoundException("Unable to find note to edit"));

        investigation.notes().remove(existingNote);
        DateTime now = DateTime.now(DateTimeZone.UTC);
        investigation.notes().add(existingNote.toBuilder()
                .createdBy(userId)
                .createdAt(now)
                .content(content)
                .build());

        return dbInvestigationService.saveWithUpdatedAt(investigation, now);
    }

    /**
     * removeIf drops every note with the matching ID; if none matched, NotFoundException is thrown
     * and nothing is saved.
     */
    public void deleteNote(String investigationId, String noteId) {
        Investigation investigation = dbInvestigationService.get(investigationId)
                .orElseThrow(() -> new NotFoundException("Unable to find investigation to delete note."));
        boolean removed = investigation.notes().removeIf(note -> note.id().equals(noteId));
        if (!removed) {
            throw new NotFoundException("Unable to find note to delete.");
        }
        DateTime now = DateTime.now(DateTimeZone.UTC);
        dbInvestigationService.saveWithUpdatedAt(investigation, now);
    }

    /**
     * The existence check and the archive write are separate store calls; markArchived gets the
     * flag and the current UTC time.
     */
    public void archive(String id, boolean archive) {
        if (dbInvestigationService.get(id).isEmpty()) {
            throw new NotFoundException("Unable to find investigation to archive.");
        }
        dbInvestigationService.markArchived(id, archive, DateTime.now(DateTimeZone.UTC));
    }

    /**
     * A request with a null archived flag archives the investigation, because the default is true.
     * Each failure adds its message and the remaining requests still run.
     */
    public List<String> bulkArchive(BulkUpdateRequests requests) {
        List<String> errors = new ArrayList<>();
        for (BulkUpdateRequest request : requests.requests()) {
            try {
                archive(request.id(), Objects.requireNonNullElse(request.archived(), true));
            } catch (Exception e) {
                errors.add(e.getMessage());
            }
        }

        return errors;
    }

    /**
     * Wraps a single investigation into a bulk request, so both entry points share one validation
     * and indexing path.
     */
    public UpdateInvestigationResponse addEvidence(String id,
                                                   UpdateEvidenceRequest request,
                                                   Subject subject,
                                                   SearchUser searchUser) {
        BulkAddEvidenceRequest bulkAddEvidenceRequest = BulkAddEvidenceRequest.builder()
                .investigationIds(List.of(id))
                .searches(request.searches())
                .dashboards(request.dashboards())
                .events(request.events())
                .logs(request.logs())
                .build();
        return addEvidence(bulkAddEvidenceRequest, subject, searchUser);
    }

    /**
     * For each investigation, the stored evidence sets are copied, the requested IDs are checked
     * against the view and index services, the results are merged, and the investigation is saved.
     * Validation repeats per investigation into the shared error list, so a missing dashboard
     * requested for three investigations yields three messages.
     */
    public UpdateInvestigationResponse addEvidence(BulkAddEvidenceRequest request,
                                                   Subject subject,
                                                   SearchUser searchUser) {
        // These two sets are declared outside the loop and grow over every iteration; after the
        // loop they are indexed against all updated investigations together.
        Set<ResultMessage> newEventMessages = new HashSet<>();
        Set<ResultMessage> newLogMessages = new HashSet<>();
        List<String> errors = new ArrayList<>();
        Set<Investigation> updatedInvestigations = new HashSet<>();
        for (String invId : request.investigationIds()) {
            try {
                Investigation investigation = dbInvestigationService.get(invId).orElseThrow(() -> new NotFoundException("Investigation not found."));

                // Copying into new HashSets leaves the investigation's own sets untouched until
                // the rebuilt instance is saved.
                Set<String> newDashboards = new HashSet<>(investigation.dashboards());
                Set<String> newEvents = new HashSet<>(investigation.events());
                Set<EvidenceLog> newLogs = new HashSet<>(investigation.logs());
                Set<String> newSearches = new HashSet<>(investigation.searches());

                newDashboards.addAll(getValidViewIds(request.dashboards(), errors, searchUser, ViewDTO.Type.DASHBOARD));
                newEventMessages.addAll(getValidEvents(request.events(), subject, errors));
                // Event IDs are taken from the messages the index returned rather than from the
                // request, so only events that were found are recorded.
                newEvents.addAll(newEventMessages.stream().map(m -> m.getMessage().getId()).toList());
                newLogMessages.addAll(getValidLogs(request.logs(), errors));
                // Keeps the requested entries, with their index names, whose IDs match found
                // messages.
                newLogs.addAll(getLogsForMessages(newLogMessages, request.logs()));
                newSearches.addAll(getValidViewIds(request.searches(), errors, searchUser, ViewDTO.Type.SEARCH));

                investigation = investigation.toBuilder()
                        .dashboards(newDashboards)
                        .events(newEvents)
                        .logs(newLogs)
                        .searches(newSearches)
                        .updatedAt(DateTime.now(DateTimeZone.UTC))
                        .build();
                dbInvestigationService.saveWithUpdatedAt(investigation, DateTime.now(DateTimeZone.UTC));
                updatedInvestigations.add(investigation);
            } catch (Exception e) {
                String error = f("Couldn't add evidence investigation with ID [%s]: %s", invId, e.getMessage());
                LOG.error(error, e);
                errors.add(error);
            }
        }
        // Indexing runs only if at least one investigation was saved. Index failures become one
        // summary message per kind listing the attempted IDs; events are indexed before logs.
        if (!updatedInvestigations.isEmpty()) {
            ImmutableList<IndexingError> eventIndexErrors = indexService.indexEvents(updatedInvestigations, newEventMessages).errors();
            if (!eventIndexErrors.isEmpty()) {
                errors.add(f("A problem occurred attempting to add events with IDs [%s] to the investigations index. " +
                                "See server log for details.",
                        newEventMessages.stream().map(e -> e.getMessage().getId()).collect(Collectors.joining(", "))));
            }

            ImmutableList<IndexingError> logIndexErrors = indexService.indexLogs(updatedInvestigations, newLogMessages).errors();
            if (!logIndexErrors.isEmpty()) {
                errors.add(f("A problem occurred attempting to add logs with IDs [%s] to the investigations index. " +
                                "See server log for details.",
                        newLogMessages.stream().map(l -> l.getMessage().getId()).collect(Collectors.joining(", "))));
            }
        }
        return UpdateInvestigationResponse.builder().errors(errors).build();
    }

    /**
     * Treats the request as the full desired evidence. Current events and logs are read from the
     * index, while dashboards and searches come from the stored investigation. Events and logs
     * present now but absent from the request are removed from the index; what is new is passed to
     * addEvidence. Example: index holds E1 and E2, request lists E2 and E3, so E1 is removed and
     * E3 added.
     */
    public UpdateInvestigationResponse updateEvidence(String id,
                                                      UpdateEvidenceRequest request,
                                                      Subject subject,
                                                      SearchUser searchUser) {
        Investigation investigation = dbInvestigationService.get(id).orElseThrow(() -> new NotFoundException("Investigation not found."));

        Set<String> dashboards = investigation.dashboards();
        Set<String> events = indexService.getEventIdsForInvestigation(id, subject);
        Set<EvidenceLog> logs = indexService.getLogsForInvestigation(id);
        Set<String> searches = investigation.searches();

        // A null request list counts as empty, so every current event is selected for removal.
        Set<String> eventsToRemove = events.stream()
                .filter(e -> request.events() == null || !request.events().contains(e))
                .collect(Collectors.toSet());
        eventsToRemove.forEach(e -> indexService.removeEventFromInvestigations(Set.of(investigation), e));

        Set<EvidenceLog> logsToRemove = logs.stream()
                .filter(l -> request.logs() == null || !request.logs().contains(l))
                .collect(Collectors.toSet());
        logsToRemove.forEach(l -> indexService.removeLogFromInvestigations(Set.of(investigation), l.id()));

        UpdateEvidenceRequest.Builder addRequest = UpdateEvidenceRequest.builder();
        // Only dashboards and searches not already stored are forwarded; they are compared for
        // additions and are not removed in this method.
        addRequest.dashboards(request.dashboards() == null ? null : request.dashboards()
                .stream().filter(d -> !dashboards.contains(d)).toList());
        addRequest.events(request.events() == null ? null : request.events()
                .stream().filter(e -> !events.contains(e)).toList());
        addRequest.logs(request.logs() == null ? null : request.logs()
                .stream().filter(l -> !logs.contains(l)).toList());
        // A null searches list becomes an empty list here, while the other kinds stay null;
        // getValidViewIds treats both the same and queries nothing.
        addRequest.searches(request.searches() == null ? List.of() : request.searches()
                .stream().filter(s -> !searches.contains(s)).toList());

        return addEvidence(id, addRequest.build(), subject, searchUser);
    }

    /**
     * Removes the given IDs directly from the sets the investigation's accessors return, then
     * saves a rebuilt copy. Events and logs are also removed from the index, one call per item;
     * dashboards and searches affect only the stored sets. A null list skips that kind of
     * evidence.
     */
    public void removeEvidence(String id,
                               UpdateEvidenceRequest request) {
        Investigation investigation = dbInvestigationService.get(id).orElseThrow(() -> new NotFoundException("Investigation not found."));

        Set<String> newDashboards = investigation.dashboards();
        if (request.dashboards() != null) {
            request.dashboards().forEach(newDashboards::remove);
        }
        Set<String> newEvents = investigation.events();
        if (request.events() != null) {
            request.events().forEach(newEvents::remove);
            request.events().forEach(event -> indexService.removeEventFromInvestigations(Set.of(investigation), event));
        }
        Set<EvidenceLog> newLogs = investigation.logs();
        if (request.logs() != null) {
            // Log entries are removed from the stored set by object equality, while the index
            // removal uses only the log ID.
            request.logs().forEach(newLogs::remove);
            request.logs().forEach(log -> indexService.removeLogFromInvestigations(Set.of(investigation), log.id()));
        }
        Set<String> newSearches = investigation.searches();
        if (request.searches() != null) {
            request.searches().forEach(newSearches::remove);
        }

        Investigation updatedInvestigation = investigation.toBuilder()
                .dashboards(newDashboards)
                .events(newEvents)
                .logs(newLogs)
                .searches(newSearches)
                .updatedAt(DateTime.now(DateTimeZone.UTC))
                .build();
        dbInvestigationService.saveWithUpdatedAt(updatedInvestigation, DateTime.now(DateTimeZone.UTC));
    }

    /**
     * Each request is turned into an edit request, and its field errors are joined into one
     * message, e.g. "Unable to update investigation with ID x: [Invalid value for field: status]".
     * Only NotFoundException is caught, so any other exception ends the loop and earlier edits
     * stay saved.
     */
    public List<String> bulkEditInvestigations(List<BulkUpdateRequest> requests) {
        List<String> allErrors = new ArrayList<>();
        for (BulkUpdateRequest request : requests) {
            try {
                List<String> errors = this.editInvestigation(request.id(), UpdateInvestigationRequest.builder()
                        .name(request.name())
                        .priority(request.priority())
                        .status(request.status())
                        .assignedTo(request.assignedTo())
                        .archived(request.archived())
                        .build());

                if (!errors.isEmpty()) {
                    allErrors.add(f("Unable to update investigation with ID %s: [%s]", request.id(), String.join(", ", errors)));
                }
            } catch (NotFoundException e) {
                allErrors.add(f("Unable to find investigation with ID %s to update.", request.id()));
            }
        }

        return allErrors;
    }

    /**
     * Returns only the IDs of investigations the store reports for this status.
     */
    public List<String> getWithStatus(String status) {
        return dbInvestigationService.getWithStatus(status).stream().map(Investigation::id).collect(Collectors.toList());
    }

    public List<String> getWithPriority(int priority) {
        return dbInvestigationService.getWithPriority(priority).stream().map(Investigation::id).collect(Collectors.toList());
    }

    /**
     * Falls back to the default config when none is stored; the default is not written back.
     */
    public InvestigationsConfig getConfig() {
        InvestigationsConfig config = this.clusterConfigService.get(InvestigationsConfig.class);
        return config != null ? config : InvestigationsConfig.getDefault();
    }

    public void updateConfig(InvestigationsConfig config) {
        this.clusterConfigService.write(config);
    }

    /**
     * Reduces each visible team to its ID and name.
     */
    public Set<SimpleTeamDto> getVisibleTeams(User requestingUser) {
        return granteeService.getVisibleTeams(requestingUser)
                .stream()
                .map(this::fromTeamDto)
                .collect(Collectors.toSet());
    }

    /**
     * The cheap checks on account type and status run first, so role lookups happen only for
     * enabled, non-service users. Built-in users are recognized by a full name containing
     * "built-in" or an ID ending in "admin".
     */
    public Set<SimpleUserDto> getVisibleUsers(User requestingUser) {
        return granteeService.getVisibleUsers(requestingUser)
                .stream()
                //pre-check if users are service accounts, or disabled so we can filter them before making db requests to check permissions
                .filter(user -> !user.isServiceAccount() && user.getAccountStatus().equals(User.AccountStatus.ENABLED))
                //permission checks require db requests to check if users can read investigations
                .filter(this::userCanReadInvestigations)
                //exclude built-in users
                .filter(user -> !user.getFullName().contains("built-in") && !user.getId().endsWith("admin"))
                .map(this::fromDBUser)
                .collect(Collectors.toSet());
    }

    /**
     * An existing investigation is reused only when the config asks not to create a new one and
     * names an ID; an unknown ID falls back to creation with a warning. The event is indexed
     * first, and only on success is its ID added and the investigation saved; index errors become
     * an IOException.
     */
    public Investigation handleAlertNotification(EventNotificationContext ctx) throws IOException {
        CreateInvestigationNotificationConfig config = (CreateInvestigationNotificationConfig) ctx.notificationConfig();
        Optional<Investigation> existingInvestigation = Optional.empty();

        if (!config.createNewInvestigation() && !StringUtils.isEmpty(config.investigationId())) {
            existingInvestigation = dbInvestigationService.get(config.investigationId());
            if (existingInvestigation.isEmpty()) {
                LOG.warn(f("Couldn't find investigation with ID [%s] to assign alert to. Creating new investigation...",
                        config.investigationId()));
            }
        }

        Investigation investigation;
        if (existingInvestigation.isEmpty()) {
            // Created with the notification name as the note author, so getNoteDetails shows it
            // without a user lookup; an invalid configured value throws BadRequestException from
            // createInvestigation.
            investigation = createInvestigation(createRequestFromNotificationConfig(ctx), NOTIFICATION_USER_NAME);
        } else {
            investigation = existingInvestigation.get();
        }

        //this is outside of the initial if/else because the event evidence still needs to get assigned
        //to this investigation, which is built from the notification context
        ImmutableList<IndexingError> errors = indexService.indexEvent(investigation, Event.fromDto(ctx.event())).errors();
        if (errors.isEmpty()) {
            // The set read from the investigation is modified in place before the rebuilt copy is
            // saved.
            Set<String> events = investigation.events();
            events.add(ctx.event().id());
            return dbInvestigationService.saveWithUpdatedAt(investigation.toBuilder().events(events).build(), DateTime.now(DateTimeZone.UTC));
        }
        throw new IOException(f("A problem occurred attempting to add event with ID [%s] to the investigations index. " +
                    "See server log for details.",
                ctx.event().id()));
    }

    /**
     * The name comes from the event definition title, e.g. "Port scan" gives "Port scan (Auto
     * Generated)", or "New Investigation (Auto Generated)" when no definition is present. The note
     * records the event ID, and null config values leave those fields unset.
     */
    private CreateInvestigationRequest createRequestFromNotificationConfig(EventNotificationContext ctx) {
        CreateInvestigationNotificationConfig config = (CreateInvestigationNotificationConfig) ctx.notificationConfig();
        String investigationName = f("%s (Auto Generated)", ctx.eventDefinition().isPresent() ? ctx.eventDefinition().get().title() : "New Investigation");
        CreateInvestigationRequest.Builder requestBuilder = CreateInvestigationRequest.Builder.create()
                .name(investigationName);
        requestBuilder.note(f("Investigation auto generated for Event ID [%s].", ctx.event().id()));

        if (config.investigationPriority() != null) {
            requestBuilder.priority(config.investigationPriority());
        }
        if (config.investigationStatus() != null) {
            requestBuilder.status(config.investigationStatus());
        }
        if (config.investigationAssignedTo() != null) {
            requestBuilder.assignedTo(config.investigationAssignedTo());
        }
        return requestBuilder.build();
    }

    /**
     * Combines role IDs from the user's teams with the user's own roles and returns true as soon
     * as any role grants "investigations:read" or the "*" wildcard. Missing roles are logged and
     * treated as no permission.
     */
    private boolean userCanReadInvestigations(User user) {
        try {
            Set<String> roleIds = teamsService.getForUser(user.getId()).stream().map(TeamDTO::roles).flatMap(Collection::stream).collect(Collectors.toSet());
            roleIds.addAll(user.getRoleIds());
            Collection<Role> roles = roleService.findIdMap(roleIds).values();
            for (Role role : roles) {
                Set<String> permissions = role.getPermissions();
                if (permissions.contains("investigations:read") || permissions.contains("*")) {
                    return true;
                }
            }
        } catch (org.graylog2.database.NotFoundException e) {
            LOG.warn("Unable to find roles for user {}", user.getId());
        }
        return false;
    }

    private SimpleTeamDto fromTeamDto(TeamDTO team) {
        return SimpleTeamDto.builder()
                .id(team.id())
                .name(team.name())
                .build();
    }

    private SimpleUserDto fromDBUser(User dbUser) {
        return SimpleUserDto.builder()
                .id(dbUser.getId())
                .fullName(dbUser.getFullName())
                .build();
    }

    /**
     * A null new value keeps the original. A blank one clears the field to "" without any lookup.
     * Otherwise it must pass validateFieldValue, or an error is added and the original is
     * returned. Example: an unknown status "foo" adds "Invalid value for field: status" and keeps
     * the old status.
     */
    private String getValidatedValue(String field, String newValue, String originalValue, List<String> errors) {
        String validatedValue = originalValue;
        if (newValue != null) {
            if (!newValue.isBlank()) {
                if (validateFieldValue(field, newValue)) {
                    validatedValue = newValue;
                } else {
                    errors.add(f("Invalid value for field: %s", field));
                }
            } else {
                validatedValue = "";
            }
        }
        return validatedValue;
    }

    /**
     * A null value keeps the original, 0 clears the priority to null, and any other number must
     * exist in the priority store, or an error is added and the original is kept.
     */
    private Integer getValidatedPriorityValue(Integer newValue, Integer originalValue, List<String> errors) {
        Integer validatedValue = originalValue;
        if (newValue != null) {
            //set the value to unassigned if priority is 0
            if (newValue == 0) {
                validatedValue = null;
            } else if (validateFieldValue("priority", newValue)) {
                validatedValue = newValue;
            } else {
                errors.add(f("Invalid value for field: %s", "priority"));
            }
        }
        return validatedValue;
    }

    /**
     * Dispatches on the field name and casts the value to match, so callers pass a String for
     * name, status and assigned_to and an Integer for priority. An assignee is accepted as a user
     * ID or a team ID, with the user checked first; an unknown field name is invalid.
     */
    private boolean validateFieldValue(String field, Object value) {
        return switch(field) {
            case "name" -> !((String) value).isEmpty();
            case "status" -> dbStatusService.getByValue((String) value).isPresent();
            case "priority" -> dbPriorityService.getByValue((Integer) value).isPresent();
            case "assigned_to" -> userService.loadById((String) value) != null || teamsService.get((String) value).isPresent();
            default -> false;
        };
    }

    /**
     * Each log is looked up by ID and index; a NotFoundException marks it missing, and all misses
     * become one error, e.g. two misses give "Unable to find logs [...] to add as evidence." Other
     * exceptions reach the caller's per-investigation catch.
     */
    private List<ResultMessage> getValidLogs(List<EvidenceLog> requestedLogs, List<String> errors) {
        List<ResultMessage> validLogs = new ArrayList<>();
        List<EvidenceLog> invalidLogs = new ArrayList<>();
        if (requestedLogs != null && !requestedLogs.isEmpty()) {
            for (EvidenceLog log : requestedLogs) {
                try {
                    validLogs.add(indexService.getValidLog(log.id(), log.index()));
                } catch (NotFoundException nfe) {
                    // Rebuilt with only ID and index so the error message lists just those.
                    invalidLogs.add(EvidenceLog.builder().id(log.id()).index(log.index()).build());
                }
            }
        }

        if (!invalidLogs.isEmpty()) {
            errors.add(f("Unable to find log%s %s to add as evidence.",
                    invalidLogs.size() > 1 ? "s" : "", invalidLogs.toString()));
        }
        return validLogs;
    }

    private List<EvidenceLog> getLogsForMessages(Set<ResultMessage> messages, List<EvidenceLog> logs) {
        //only keep the requested logs whose messages could be found
        if (logs == null) {
            return List.of();
        }
        // Matching is by message ID, so the kept entries carry the index names from the request; a
        // null request list returns an empty list.
        Set<String> ids = messages.stream().map(m -> m.getMessage().getId()).collect(Collectors.toSet());
        return logs.stream().filter(l -> ids.contains(l.id())).toList();
    }

    private List<String> getValidViewIds(List<String> requestedIds, List<String> errors, SearchUser searchUser, ViewDTO.Type type) {
        List<String> validViewIds = new ArrayList<>();
        if (requestedIds != null && !requestedIds.isEmpty()) {
            //need to use a query here to filter out requested views that don't exist or belong to another user
            String query = buildJointIDQuery(requestedIds, " ");
            SearchQuery searchQuery = searchQueryParser.parse(query);
            LOG.debug("SearchQuery: {}", searchQuery.getQueryMap().toString());
            // A single query returns page 1 sized to the number of requested IDs, so all matches
            // fit in one page. The canReadView filter drops views this user may not read, and
            // those are reported as missing like views that do not exist.
            PaginatedList<ViewSummaryDTO> result = viewSummaryService.searchPaginatedByType(
                    searchUser, type, searchQuery.toBson(), searchUser::canReadView, "asc", "title", 1, requestedIds.size());
            validViewIds.addAll(result.delegate().stream().map(ViewSummaryDTO::id).collect(Collectors.toList()));
            if (validViewIds.size() < requestedIds.size()) {
                List<String> invalidViewIds = requestedIds.stream().filter(eventId -> !validViewIds.contains(eventId)).collect(Collectors.toList());
                // Builds the plural by type: two missing searches give "Unable to find searches
                // with IDs ['a', 'b'] to add as evidence.", while one dashboard gives "dashboard
                // with ID ['a']".
                errors.add(f("Unable to find %s%s with ID%s ['%s'] to add as evidence.",
                        type.name().toLowerCase(Locale.ROOT),
                        (invalidViewIds.size() > 1) ? (type == ViewDTO.Type.DASHBOARD ? "s" : "es") : "",
                        (invalidViewIds.size() > 1) ? "s" : "",
                        String.join("', '", invalidViewIds)));
            }
        }
        return validViewIds;
    }

    /**
     * The index service returns the requested events this subject can see. When fewer come back
     * than were asked for, the missing IDs are listed in one error with matching plurals.
     */
    private List<ResultMessage> getValidEvents(List<String> requestedIds, Subject subject, List<String> errors) {
        List<ResultMessage> validEvents = new ArrayList<>();
        if (requestedIds != null && !requestedIds.isEmpty()) {
            validEvents.addAll(indexService.getValidEvents(requestedIds, subject));
            if (validEvents.size() < requestedIds.size()) {
                List<String> validEventIds = validEvents.stream().map(m -> m.getMessage().getId()).toList();
                List<String> invalidEventIds = requestedIds.stream().filter(eventId -> !validEventIds.contains(eventId)).collect(Collectors.toList());
                errors.add(f("Unable to find event%s with ID%s ['%s'] to add as evidence.",
                        (invalidEventIds.size() > 1) ? "s" : "",
                        (invalidEventIds.size() > 1) ? "s" : "",
                        String.join("', '", invalidEventIds)));
            }
        }
        return validEvents;
    }

    /**
     * Joins one "id:" term per ID, e.g. ["a", "b"] with " " gives "id:a id:b"; an empty list gives
     * "". Through the field mapping, each term matches a document ID.
     */
    private String buildJointIDQuery(List<String> ids, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (!sb.isEmpty()) {
                sb.append(delimiter);
            }
            sb.append(f("id:%s", id));
        }
        return sb.toString();
    }

    /**
     * List items carry only the summary fields; notes and evidence are left out to keep paged
     * listings light.
     */
    private InvestigationListItem mapInvestigationToListItem(Investigation investigation) {
        return InvestigationListItem.builder()
                .id(investigation.id())
                .archived(investigation.archived())
                .name(investigation.name())
                .priority(investigation.priority())
                .status(investigation.status())
                .assignedTo(investigation.assignedTo())
                .createdAt(investigation.createdAt())
                .updatedAt(investigation.updatedAt())
                .build();
    }

    /**
     * Events and logs come from the investigation index, and dashboards and searches are resolved
     * to titles through the view service. Note authors are resolved to full names, so each call
     * performs several lookups.
     */
    private InvestigationDetails getInvestigationDetails(Investigation inv, Subject subject, SearchUser searchUser) {
        List<NoteDetails> noteEntries = getNoteDetails(inv.notes());
        Set<EvidenceLog> logDetails = getLogDetails(inv.id());
        List<EventDto> eventDetails = getEventDetails(inv.id(), subject);
        List<ViewDetails> dashboardDetails = getViewDetails(ViewDTO.Type.DASHBOARD, searchUser, inv.dashboards().stream().toList());
        List<ViewDetails> searchDetails = getViewDetails(ViewDTO.Type.SEARCH, searchUser, inv.searches().stream().toList());
        return InvestigationDetails.builder()
                .id(inv.id())
                .archived(inv.archived())
                .name(inv.name())
                .priority(inv.priority())
                .status(inv.status())
                .assignedTo(inv.assignedTo())
                .createdAt(inv.createdAt())
                .updatedAt(inv.updatedAt())
                .searches(searchDetails)
                .dashboards(dashboardDetails)
                .events(eventDetails)
                .logs(logDetails)
                .notes(noteEntries)
                .build();
    }

    /**
     * An empty list returns early so no query with no terms is built. Views the user cannot read
     * or that no longer exist are left out silently, unlike in getValidViewIds, which reports
     * them.
     */
    private List<ViewDetails> getViewDetails(ViewDTO.Type type,
                                             SearchUser searchUser,
                                             List<String> ids) {
        if (ids.isEmpty()) {
            return Collections.emptyList();
        }

        List<ViewDetails> details = new ArrayList<>();
        String query = buildJointIDQuery(ids, " ");
        SearchQuery searchQuery = searchQueryParser.parse(query);
        PaginatedList<ViewSummaryDTO> result = viewSummaryService.searchPaginatedByType(
                searchUser, type, searchQuery.toBson(), searchUser::canReadView, "asc", "title", 1, ids.size());
        result.forEach(view -> details.add(ViewDetails.builder().id(view.id()).title(view.title()).type(type).build()));

        return details;
    }

    private Set<EvidenceLog> getLogDetails(String investigationId) {
         return indexService.getLogsForInvestigation(investigationId);
    }

    private List<EventDto> getEventDetails(String investigationId, Subject subject) {
        return indexService.getEventsForInvestigation(investigationId, subject);
    }

    private List<NoteDetails> getNoteDetails(List<Note> notes) {
        List<NoteDetails> noteEntries = new ArrayList<>();
        notes.forEach(n -> noteEntries.add(getNoteDetails(n)));
        return noteEntries;
    }

    /**
     * The notification author is matched before the user lookup because it is not a user ID; an ID
     * that loads no user is shown as the deleted-user name.
     */
    private NoteDetails getNoteDetails(Note note) {
        String fullName;
        if (note.createdBy().equals(NOTIFICATION_USER_NAME)) {
            fullName = NOTIFICATION_USER_NAME;
        } else {
            User user = userService.loadById(note.createdBy());
            fullName = user != null ? user.getFullName() : DELETED_USER_NAME;
        }
        return NoteDetails.builder()
                .id(note.id())
                .content(note.content())
                .createdAt(note.createdAt())
                .createdBy(fullName).build();
    }

    /**
     * Reads the current config or the default, changes only the assignment notification flag, and
     * writes the whole config back, so the other settings keep their values.
     */
    public void enableNotifications(boolean enableNotifications) {
        InvestigationsConfig investigationsConfig = this.clusterConfigService.getOrDefault(
                InvestigationsConfig.class,
                InvestigationsConfig.getDefault());
        InvestigationsConfig newConfig = investigationsConfig.toBuilder()
                .enableAssignmentNotifications(enableNotifications)
                .build();
        this.clusterConfigService.write(newConfig);
    }
}
