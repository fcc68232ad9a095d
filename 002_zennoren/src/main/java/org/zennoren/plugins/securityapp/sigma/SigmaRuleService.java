/*
 * Manages Sigma detection rules and keeps each one paired with an event definition. Create and
 * update validate the request, parse the rule source, save the rule, then create or update the
 * linked event definition and write its id back onto the rule. Enabling and disabling schedule or
 * unschedule that definition, and enabling recreates it first if it is missing. Bulk action,
 * import and upload paths run the single-rule methods per item and collect failures as messages
 * instead of stopping. A stream deletion event, received because the constructor registers this
 * instance on the event bus, strips the stream from stored rules and their event definitions.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.github.joschi.jadconfig.util.Duration;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.mongodb.DuplicateKeyException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.zennoren.events.notifications.DBNotificationService;
import org.zennoren.events.notifications.EventNotificationHandler;
import org.zennoren.events.processor.DBEventDefinitionService;
import org.zennoren.events.processor.EventDefinitionDto;
import org.zennoren.events.processor.EventDefinitionHandler;
import org.zennoren.plugins.files.impl.GridFSFileService;
import org.zennoren.plugins.securityapp.sigma.model.DBSigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryCreationException;
import org.zennoren.plugins.securityapp.sigma.rest.BulkConfigUpdateRequest;
import org.zennoren.plugins.securityapp.sigma.rest.BulkConfigUpdateResponse;
import org.zennoren.plugins.securityapp.sigma.rest.RuleImportRequest;
import org.zennoren.plugins.securityapp.sigma.rest.RuleImportResponse;
import org.zennoren.plugins.securityapp.sigma.rest.RuleRequestResponse;
import org.zennoren.plugins.securityapp.sigma.rest.RuleUploadConfiguration;
import org.zennoren.plugins.securityapp.sigma.rest.SigmaRuleZipValidationResponse;
import org.graylog2.database.NotFoundException;
import org.graylog2.database.PaginatedList;
import org.graylog2.plugin.database.users.User;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.utilities.ExceptionUtils;
import org.graylog2.streams.StreamService;
import org.graylog2.streams.events.StreamDeletedEvent;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.graylog2.shared.utilities.StringUtils.f;

public class SigmaRuleService {

    private static final Logger LOG = LoggerFactory.getLogger(SigmaRuleService.class);
    /**
     * Name of the archive returned by downloadRules when more than one rule is requested.
     */
    private static final String SIGMA_RULES_ZIP_NAME = "sigma-rules.zip";
    /**
     * Compared with equals against an uploaded part's media type, so only a part declared exactly
     * as this type is unpacked as a zip.
     */
    private static final MediaType ZIP_MEDIA_TYPE = MediaType.valueOf("application/zip");
    /**
     * Entry-name prefix that both validateZip and upload skip, so metadata entries packed into
     * this folder are never parsed as rules.
     */
    private static final String MACOS_METADATA_DIR = "__MACOSX/";
    /**
     * Upload accepts a non-zip part as a single rule only when its media type is contained in this
     * list; any other type is reported as unsupported.
     */
    private static final List<MediaType> YAML_MEDIA_TYPES = Arrays.asList(
            MediaType.valueOf("application/yaml"),
            MediaType.valueOf("application/yml"),
            MediaType.valueOf("application/x-yaml"),
            MediaType.valueOf("application/x-yml"),
            MediaType.valueOf("text/yaml")
    );

    /**
     * Operations performBulkAction can apply per id; each constant maps to enable, disable or
     * delete.
     */
    public enum BulkAction {
        ENABLE,
        DISABLE,
        DELETE
    }

    /**
     * Pairs a download file name with a writer that produces the body only when the output is
     * streamed.
     */
    public record FileResponse(String fileName, StreamingOutput output) {}

    private final DBSigmaRuleService dbRuleService;
    private final SigmaRuleParser sigmaRuleParser;
    private final SigmaFieldMapper sigmaFieldMapper;
    private final DBEventDefinitionService dbEventDefinitionService;
    private final EventDefinitionHandler eventDefinitionHandler;
    private final GridFSFileService gridFSFileService;
    private final DBNotificationService dbNotificationService;
    private final StreamService streamService;
    /**
     * Upper bound in milliseconds for a rule's search window, checked in validateTimes.
     */
    private final Duration maxSearchInterval;

    /**
     * Lower bound in milliseconds for how often a rule runs, checked in validateTimes.
     */
    private final Duration minExecutionInterval;

    @Inject
    public SigmaRuleService(EventBus eventBus,
                            DBSigmaRuleService dbRuleService,
                            SigmaRuleParser sigmaRuleParser,
                            SigmaFieldMapper sigmaFieldMapper,
                            DBEventDefinitionService dbEventDefinitionService,
                            EventDefinitionHandler eventDefinitionHandler,
                            GridFSFileService gridFSFileService,
                            DBNotificationService dbNotificationService,
                            StreamService streamService,
                            @Named("sigma_max_search_interval") Duration maxSearchInterval,
                            @Named("sigma_min_execution_interval") Duration minExecutionInterval) {
        this.dbRuleService = dbRuleService;
        this.sigmaRuleParser = sigmaRuleParser;
        this.sigmaFieldMapper = sigmaFieldMapper;
        this.dbEventDefinitionService = dbEventDefinitionService;
        this.eventDefinitionHandler = eventDefinitionHandler;
        this.gridFSFileService = gridFSFileService;
        this.dbNotificationService = dbNotificationService;
        this.streamService = streamService;
        this.maxSearchInterval = maxSearchInterval;
        this.minExecutionInterval = minExecutionInterval;
        // Registering is what lets handleStreamDeleted receive StreamDeletedEvents; without it,
        // deleted streams would stay referenced in rules.
        eventBus.register(this);
    }

    /**
     * Creates a Sigma rule from the supplied parameters.
     *
     * @param request The requested Sigma rule parameters to create from.
     * @param user The user requesting creation.
     * @return The newly created Sigma rule.
     * @throws SigmaRuleParsingException Error while parsing request into a Sigma rule.
     */
    public RuleRequestResponse create(RuleRequestResponse request, User user) throws SigmaRuleParsingException {
        // Validate request
        validateRuleRequest(request, false);

        // This will parse and validate the rule source.
        SigmaRule rule = sigmaRuleParser.parse(new ByteArrayInputStream(
                request.ruleSource().getBytes(StandardCharsets.UTF_8)));

        // Validation above already rejected out-of-range intervals, so the values copied here are
        // within the configured bounds.
        SigmaRuleDto.Builder builder = SigmaRuleDto.builder();
        builder.createdAt(DateTime.now(DateTimeZone.UTC))
                .updatedAt(DateTime.now(DateTimeZone.UTC))
                .parsedRule(rule)
                .ruleSource(request.ruleSource())
                .streams(getStreams(request))
                // time intervals must adhere to defined min/max intervals
                .executeEveryMs(request.executeEveryMs())
                .searchWithinMs(request.searchWithinMs());

        // A DuplicateKeyException from the store is rethrown as DuplicateRuleException carrying
        // the parsed rule's title and id.
        final SigmaRuleDto savedRule;
        try {
            savedRule = dbRuleService.save(builder.build());
            LOG.debug("Sigma rule [{}/{}] saved successfully.", rule.title(), rule.id());
        } catch (DuplicateKeyException e) {
            throw new DuplicateRuleException(rule.title(), rule.id(), e);
        }

        // The event definition is created unscheduled (enabled false); it starts running only when
        // enable() schedules it.
        final EventDefinitionDto eventDefinitionDto =
                createEventDefinition(SigmaEventDefinitionDtoFactory.create(savedRule, request.notifications()), user, false);
        // Stores the new event definition id on the rule and returns the re-read rule with that
        // definition's notification ids.
        return setEventDefinitionForSigmaRule(savedRule, eventDefinitionDto);
    }

    /**
     * Updates an existing Sigma rule from the supplied parameters.
     *
     * @param id The id of the Sigma rule.
     * @param request The requested Sigma rule parameters to update from.
     * @param user The user requesting update.
     * @return The updated Sigma rule.
     * @throws SigmaRuleParsingException Error while parsing request into a Sigma rule.
     */
    public RuleRequestResponse update(String id, RuleRequestResponse request, User user) throws SigmaRuleParsingException {
        // Validate request
        validateRuleRequest(request, true);

        // Find existing rule
        SigmaRuleDto sigmaRuleDto = get(id);

        // This will parse and validate the rule source.
        SigmaRule rule = sigmaRuleParser.parse(new ByteArrayInputStream(
                request.ruleSource().getBytes(StandardCharsets.UTF_8)));

        // Starting from the stored rule keeps fields the request does not carry, such as creation
        // time, enabled state and the event definition id used below.
        SigmaRuleDto.Builder builder = sigmaRuleDto.toBuilder()
                .updatedAt(DateTime.now(DateTimeZone.UTC))
                .parsedRule(rule)
                .ruleSource(request.ruleSource())
                .streams(getStreams(request))
                // time intervals must adhere to defined min/max intervals
                .executeEveryMs(request.executeEveryMs())
                .searchWithinMs(request.searchWithinMs());

        final SigmaRuleDto savedRule;
        try {
            savedRule = dbRuleService.save(builder.build());
            LOG.debug("Sigma rule [{}/{}] saved successfully.", savedRule.title(), savedRule.id());
        } catch (DuplicateKeyException e) {
            throw new DuplicateRuleException(rule.title(), rule.id(), e);
        }

        // Looks up the definition through the id on the rule as loaded before the save.
        final Optional<EventDefinitionDto> existingEventDefinition =
                dbEventDefinitionService.get(sigmaRuleDto.eventDefinitionId());

        final EventDefinitionDto resolvedEventDefinition;
        // The rule's enabled flag is passed along with the rebuilt definition, so an update keeps
        // the same scheduling state.
        if (existingEventDefinition.isPresent()) {
            // update the existing event definition from the saved rule
            resolvedEventDefinition = eventDefinitionHandler.update(SigmaEventDefinitionDtoFactory.createFromExisting(savedRule, existingEventDefinition.get(), request.notifications(), false), savedRule.enabled());
            LOG.debug("Updated event definition [{}] for Sigma rule [{}/{}].", resolvedEventDefinition.id(), savedRule.title(), savedRule.id());
        } else {
            // Fallback. If we fail to find an event definition when updating, recreate it.
            LOG.warn("Failed to find event definition for sigma rule [{}/{}]. Recreating event definition...",
                    sigmaRuleDto.title(), sigmaRuleDto.id());
            // When recreating, the rule's previous enabled state decides whether the new
            // definition is scheduled right away.
            resolvedEventDefinition =
                    createEventDefinition(SigmaEventDefinitionDtoFactory.create(savedRule, request.notifications()), user, sigmaRuleDto.enabled());
        }
        return setEventDefinitionForSigmaRule(savedRule, resolvedEventDefinition);

    }

    /**
     * Subscribes to {@code StreamDeletedEvent}s to remove the deleted stream from rules / event definitions.
     *
     * @param streamDeletedEvent {@code StreamDeletedEvent} the subscriber was notified of.
     */
    @Subscribe
    public void handleStreamDeleted(StreamDeletedEvent streamDeletedEvent) {
        // Loaded before the database removal so the rules' event definitions can still be found
        // and rebuilt afterwards.
        final List<SigmaRuleDto> rulesWithStream = dbRuleService.getWithStream(streamDeletedEvent.streamId());

        // No rule references the deleted stream, so neither rules nor event definitions need
        // changes.
        if (rulesWithStream.isEmpty()) {
            return;
        }
        // Removes the stream id from every stored rule in one call; the in-memory copies loaded
        // above still contain it.
        dbRuleService.removeStreamFromAll(streamDeletedEvent.streamId());

        // Applies the same removal to the loaded copies so the event definitions below are rebuilt
        // from the reduced stream sets.
        final List<SigmaRuleDto> updatedRules =
                rulesWithStream.stream().map(r -> removeStream(r, streamDeletedEvent.streamId())).toList();

        // Rules whose event definition is missing are skipped here; only existing definitions are
        // updated.
        updatedRules.forEach(rule -> {
            final Optional<EventDefinitionDto> existingEventDefinition =
                    dbEventDefinitionService.get(rule.eventDefinitionId());
            if (existingEventDefinition.isPresent()) {
                // An empty notification set is passed, so the rebuild changes only the stream data
                // taken from the rule.
                eventDefinitionHandler.update(SigmaEventDefinitionDtoFactory.createFromExisting(rule,
                        existingEventDefinition.get(), Set.of(), true), rule.enabled());
                LOG.debug("Removed deleted Stream from event definition [{}] for Sigma rule [{}/{}].",
                        existingEventDefinition.get().id(), rule.title(), rule.id());
            }
        });
    }

    /**
     * Copies the streams into a new HashSet so the DTO's own set is not modified, then builds a
     * new DTO; a missing stream id leaves the set unchanged.
     */
    private SigmaRuleDto removeStream(SigmaRuleDto rule, String streamId) {
        final Set<String> streams = new HashSet<>(rule.streams());
        streams.remove(streamId);
        return rule.toBuilder().streams(streams).build();
    }

    /**
     * Writes the event definition id onto the stored rule, then reads the rule back so the
     * response holds the persisted state, including that id.
     */
    private RuleRequestResponse setEventDefinitionForSigmaRule(SigmaRuleDto ruleDto, EventDefinitionDto eventDefinitionDto) {
        dbRuleService.setEventDefinitionId(ruleDto.id(), eventDefinitionDto.id());
        // A rule that disappears between the save and this read surfaces as a RuntimeException
        // rather than an empty response.
        final SigmaRuleDto savedRule = dbRuleService.get(ruleDto.id())
                .orElseThrow(() -> new RuntimeException("An unexpected error occurred when saving the Sigma rule"));

        return buildRequestResponseObject(savedRule, getNotificationIds(eventDefinitionDto));
    }

    /**
     * Null or empty request streams become an empty set, so the saved rule never receives a null
     * stream collection.
     */
    private static Set<String> getStreams(RuleRequestResponse request) {
        return CollectionUtils.isEmpty(request.streams()) ? Collections.emptySet() : request.streams();
    }

    /**
     * A rule whose event definition is missing reports no notifications instead of failing.
     */
    private Set<String> getNotificationIdsForRule(SigmaRuleDto ruleDto) {
        final Optional<EventDefinitionDto> eventDefinition = dbEventDefinitionService.get(ruleDto.eventDefinitionId());
        return eventDefinition.isPresent() ? getNotificationIds(eventDefinition.get()) : Set.of();
    }

    /**
     * Notification ids are collected into a set, so an id configured twice on the definition
     * appears once.
     */
    private static Set<String> getNotificationIds(EventDefinitionDto eventDefinitionDto) {
        return eventDefinitionDto.notifications().stream()
                .map(EventNotificationHandler.Config::notificationId).collect(Collectors.toSet());
    }

    /**
     * Enables a Sigma rule.
     *
     * @param id    The id of the Sigma rule to enable.
     * @param user The user requesting enable.
     * @return The Sigma rule.
     */
    public SigmaRuleDto enable(String id, User user) {
        // find throws a 404-style NotFoundException for an unknown id, so callers never get a null
        // rule.
        SigmaRuleDto sigmaRuleDto = find(id);
        // Already enabled rules are returned unchanged and nothing is rescheduled.
        if (sigmaRuleDto.enabled()) {
            LOG.warn("Sigma rule [{}/{}] is already enabled.", sigmaRuleDto.title(), sigmaRuleDto.id());
            return sigmaRuleDto;
        }
        // create the event definition if it doesn't exist for some reason
        if (dbEventDefinitionService.get(sigmaRuleDto.eventDefinitionId()).isEmpty()) {
            LOG.warn("Sigma event [{}/{}] is missing an event definition. Fixing...",
                    sigmaRuleDto.title(), sigmaRuleDto.id());
            // The replacement definition is built with no notifications; earlier notification
            // settings are not restored.
            final EventDefinitionDto unsavedEventDefinition =
                    SigmaEventDefinitionDtoFactory.create(sigmaRuleDto, Set.of());
            // Created unscheduled because the schedule call below does the scheduling for both
            // paths.
            final EventDefinitionDto eventDefinitionDto =
                    createEventDefinition(unsavedEventDefinition, user, false);
            dbRuleService.setEventDefinitionId(id, eventDefinitionDto.id());
            // Re-reading is needed so the schedule call below uses the new definition id rather
            // than the stale one on the old copy.
            sigmaRuleDto = dbRuleService.get(id).orElseThrow(() -> new RuntimeException("An unexpected error occurred when attempting to find Sigma rule"));
        }
        // The definition is scheduled before the enabled flag is saved; if scheduling throws, the
        // rule stays disabled in storage.
        eventDefinitionHandler.schedule(sigmaRuleDto.eventDefinitionId());
        return dbRuleService.save(sigmaRuleDto.toBuilder()
                .updatedAt(DateTime.now(DateTimeZone.UTC))
                .enabled(true)
                .build());
    }

    /**
     * Disables a Sigma rule.
     *
     * @param id    The id of the Sigma rule to disable.
     * @return The Sigma rule.
     */
    public SigmaRuleDto disable(String id) {
        // Unknown ids throw NotFoundException through find.
        SigmaRuleDto sigmaRuleDto = find(id);
        if (!sigmaRuleDto.enabled()) {
            LOG.warn("Sigma rule [{}/{}] is already disabled.", sigmaRuleDto.title(), sigmaRuleDto.id());
            return sigmaRuleDto;
        }
        // if event definition does not exist for this rule, don't try to unschedule it
        if (dbEventDefinitionService.get(sigmaRuleDto.eventDefinitionId()).isEmpty()) {
            LOG.warn("Sigma rule [{}/{}] has no event definition to unschedule.",
                    sigmaRuleDto.title(), sigmaRuleDto.id());
        } else {
            eventDefinitionHandler.unschedule(sigmaRuleDto.eventDefinitionId());
        }
        final SigmaRuleDto.Builder updatedBuilder = sigmaRuleDto.toBuilder()
                .updatedAt(DateTime.now(DateTimeZone.UTC))
                .enabled(false);
        return dbRuleService.save(updatedBuilder.build());
    }

    /**
     * Central creation point for event definitions: enabled true creates and schedules, false
     * creates without a schedule. The user is always wrapped in an Optional, so callers must pass
     * a non-null user.
     */
    private EventDefinitionDto createEventDefinition(EventDefinitionDto unsavedEventDefinition,
                                                     User user,
                                                     boolean enabled) {
        final EventDefinitionDto eventDefinitionDto;
        if (enabled) {
            eventDefinitionDto = eventDefinitionHandler.create(unsavedEventDefinition, Optional.of(user));
        } else {
            // don't schedule it when creating
            eventDefinitionDto = eventDefinitionHandler.createWithoutSchedule(unsavedEventDefinition, Optional.of(user));
        }
        LOG.debug("Created event definition [{}] for Sigma rule.", eventDefinitionDto.id());
        return eventDefinitionDto;
    }

     /**
     * Retrieves a paginated list of Sigma rules.
     *
     * @param query   The search query.
     * @param page    The target page.
     * @param perPage The number of items per page.
     * @param order   The sort order (ASC or DESC).
     * @param sort    The attribute to sort by.
     * @param filter  Predicate for filtering.
     * @return A paginated list of Sigma rules.
     */
    public PaginatedResponse<SigmaRuleListItem> findPaginated(String query, int page, int perPage, String order, String sort, Predicate<SigmaRuleDto> filter) {
        // Filtering, paging and sorting happen in the rule store; this method only enriches each
        // returned rule.
        final PaginatedList<SigmaRuleDto> paginatedList =
                dbRuleService.allFiltered(query, page, perPage, order, sort, filter);
        final List<SigmaRuleListItem> listItems = new ArrayList<>();

        // Each item gets its notification ids and a query string built with mapped field names.
        for (SigmaRuleDto dto : paginatedList.delegate()) {
            final SigmaRuleListItem.Builder itemBuilder = SigmaRuleListItem.fromDto(dto);
            try {
                itemBuilder.notifications(getNotificationIdsForRule(dto));
                listItems.add(itemBuilder.query(sigmaFieldMapper.getQueryStringWithMappedFields(dto.parsedRule())).build());
            } catch (SigmaQueryCreationException queryException) {
                LOG.error("Error creating query for Sigma rule [{}]", dto.title(), queryException);
            }
        }

        // Totals come from the database list; a missing grand total is reported as 0.
        final PaginatedList<SigmaRuleListItem> paginatedListItems = new PaginatedList<>(
                listItems,
                paginatedList.pagination().total(),
                page,
                perPage,
                paginatedList.grandTotal().orElse(0L));

        return PaginatedResponse.create("sigma_rules", paginatedListItems);
    }

    /**
     * Deletes a Sigma rule.
     *
     * @param id The id of the Sigma rule to delete.
     */
    public void delete(String id) {
        // Unlike delete-by-store calls, this throws NotFoundException first when the id is
        // unknown.
        SigmaRuleDto sigmaRuleDto = get(id);

        if (dbEventDefinitionService.get(sigmaRuleDto.eventDefinitionId()).isEmpty()) {
            LOG.warn("Sigma rule [{}/{}] has no event definition to unschedule.",
                    sigmaRuleDto.title(), sigmaRuleDto.id());
        } else {
            // The event definition is removed through the handler before the rule itself is
            // deleted.
            eventDefinitionHandler.delete(sigmaRuleDto.eventDefinitionId());
        }
        dbRuleService.delete(id);
    }

    /**
     * Performs a bulk action (enable, disable or delete) on the requested Sigma rules.
     *
     * @param action The action to perform.
     * @param ids A list of Sigma rule ids to perform the action on.
     * @param user The user requesting the action.
     * @return A list of errors which occurred while performing the action.
     */
    public List<String> performBulkAction(BulkAction action, List<String> ids, User user) {
        // Errors are collected per id so one failing rule does not stop the rest of the batch.
        final List<String> errors = new ArrayList<>();
        ids.forEach(id -> {
            try {
                // The switch covers all three BulkAction constants.
                switch (action) {
                    case ENABLE -> enable(id, user);
                    case DISABLE -> disable(id);
                    case DELETE -> delete(id);
                }
            } catch (Exception e) {
                // Locale.ROOT keeps the lowercase action name independent of the server locale;
                // e.g. DISABLE on id abc yields "An error occurred attempting to disable sigma
                // rule [abc]: ..." followed by the cause.
                final String error = f("An error occurred attempting to %s sigma rule [%s]: %s",
                        action.toString().toLowerCase(Locale.ROOT), id, ExceptionUtils.formatMessageCause(e));
                errors.add(error);
                LOG.error(error, e);
            }
        });
        return errors;
    }

    /**
     * Performs a bulk config update of the requested Sigma rules.
     *
     * @param request The Sigma rule ids and the notifications to add to them.
     * @param user The user requesting the update.
     * @return The success and failure counts and the errors which occurred during the update.
     */
    public BulkConfigUpdateResponse performBulkConfigUpdate(BulkConfigUpdateRequest request, User user) {
        // Validate request.
        validateConfigUpdateRequest(request);

        // Failures are gathered as messages and counted, while successes are tracked in an
        // AtomicInteger because the lambda cannot reassign a local int.
        final List<String> errors = new ArrayList<>();
        final AtomicInteger successCount = new AtomicInteger();

        // Each id is resolved to its stored rule before its event definition is rebuilt with the
        // requested notifications.
        request.ids().stream().map(this::get).forEach(dto -> {
            try {
                final Optional<EventDefinitionDto> existingEventDefinition =
                        dbEventDefinitionService.get(dto.eventDefinitionId());

                final EventDefinitionDto resolvedEventDefinition;
                if (existingEventDefinition.isPresent()) {
                    // add the notifications to the existing event definition
                    resolvedEventDefinition =
                            eventDefinitionHandler.update(SigmaEventDefinitionDtoFactory.createFromExisting(dto,
                                    existingEventDefinition.get(), request.notifications(), true), dto.enabled());

                    LOG.debug("Added notifications to event definition [{}] for Sigma rule [{}/{}].", resolvedEventDefinition.id(), dto.title(), dto.id());
                } else {
                    // Fallback. If we fail to find an event definition when updating, recreate it.
                    LOG.warn("Failed to find event definition for sigma rule [{}/{}]. Recreating event definition...",
                            dto.title(), dto.id());
                    // The recreated definition is scheduled only if the rule is currently enabled.
                    resolvedEventDefinition =
                            createEventDefinition(SigmaEventDefinitionDtoFactory.create(dto, request.notifications()), user, dto.enabled());
                }
                // Links the resolved definition's id back onto the stored rule.
                setEventDefinitionForSigmaRule(dto, resolvedEventDefinition);
                // Saves the rule again so its update time reflects the notification change.
                dbRuleService.save(dto.toBuilder().updatedAt(DateTime.now(DateTimeZone.UTC)).build());
                successCount.incrementAndGet();

            } catch (Exception e) {
                final String error = f("An error occurred attempting to add notifications for sigma rule [%s]: %s",
                        dto.title(), ExceptionUtils.formatMessageCause(e));
                errors.add(error);
                LOG.error(error, e);
            }
        });
        LOG.debug("Finished adding notifications to Sigma rules. Successes [{}] Failures [{}].",
                successCount.get(), errors.size());
        // The failure count equals the number of collected error messages.
        return BulkConfigUpdateResponse.builder().successCount(successCount.get()).failureCount(errors.size()).errors(errors).build();
    }

    public SigmaRuleDto get(String id) {
        return find(id);
    }

    /**
     * Builds the API view of a stored rule, reading notification ids from its event definition.
     */
    public RuleRequestResponse getRequestResponseObject(String id) {
        final SigmaRuleDto ruleDto = find(id);
        return buildRequestResponseObject(ruleDto, getNotificationIdsForRule(ruleDto));
    }

    /**
     * The response carries the rule's stored source and settings plus the notification ids given
     * by the caller, not those on the DTO.
     */
    private static RuleRequestResponse buildRequestResponseObject(SigmaRuleDto ruleDto, Set<String> notifications) {
        return RuleRequestResponse.builder()
                .id(ruleDto.id())
                .streams(ruleDto.streams())
                .notifications(notifications)
                .searchWithinMs(ruleDto.searchWithinMs())
                .executeEveryMs(ruleDto.executeEveryMs())
                .ruleSource(ruleDto.ruleSource())
                .build();
    }

    /**
     * Collects every problem before throwing, so one BadRequestException lists parser, time,
     * notification and stream errors together, joined by commas.
     */
    private void validateRuleRequest(RuleRequestResponse request,
                                     boolean validateOptionalFields) throws BadRequestException {
        // The parser's error list is appended to below, so this combines all checks into one list.
        final List<String> errors = sigmaRuleParser.validate(request.ruleSource(), validateOptionalFields);
        errors.addAll(validateTimes(request));
        errors.addAll(validateNotifications(request.notifications()));
        errors.addAll(validateStreams(request.streams()));
        if (!errors.isEmpty()) {
            throw new BadRequestException("Sigma rule validation failed: " + String.join(", ", errors));
        }
    }

    private void validateConfigUpdateRequest(BulkConfigUpdateRequest request) {
        // Only notification ids are checked for bulk updates; the rule ids are resolved later and
        // fail with NotFoundException if unknown.
        final List<String> errors = validateNotifications(request.notifications());
        if (!errors.isEmpty()) {
            throw new BadRequestException("Sigma rule validation failed: " + String.join(", ", errors));
        }
    }

    /**
     * Validates a single source with optional fields included, the same mode update uses.
     */
    public List<String> validate(String source) {
        return sigmaRuleParser.validate(source, true);
    }

    /**
     * Validates every rule file in an uploaded zip without saving anything and returns only the
     * files that produced errors.
     */
    public SigmaRuleZipValidationResponse validateZip(FormDataBodyPart file) {
        final SigmaRuleZipValidationResponse.Builder zipErrors = SigmaRuleZipValidationResponse.builder();
        final List<SigmaRuleZipValidationResponse.FileErrors> fileErrors = new ArrayList<>();

        // The try-with-resources closes the zip stream, and with it the part's input stream, when
        // validation ends or fails.
        try (ZipInputStream zipStream = new ZipInputStream(file.getEntityAs(InputStream.class))) {
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                // Directory entries and metadata folder entries carry no rule source and are
                // skipped.
                if (entry.isDirectory() || entry.getName().startsWith(MACOS_METADATA_DIR)) {
                    continue;
                }
                // Reading the zip stream stops at the end of the current entry, so each toString
                // call yields one file's text, decoded with the JVM default charset.
                fileErrors.add(SigmaRuleZipValidationResponse.FileErrors.builder()
                        .fileName(entry.getName())
                        .errors(sigmaRuleParser.validate(IOUtils.toString(zipStream, Charset.defaultCharset()), true))
                        .build());

            }
        } catch (IOException e) {
            // Any read failure while walking the archive rejects the whole request as a bad
            // request.
            throw new BadRequestException(f("Failed to open zip file: %s", ExceptionUtils.formatMessageCause(e)), e);
        }
        // Files with no errors are dropped, so a fully valid zip yields an empty error list.
        return zipErrors.errors(fileErrors.stream().filter(f -> !f.errors().isEmpty()).collect(Collectors.toList())).build();
    }

    /**
     * Checks both intervals against zero and the configured bounds. Several messages can apply at
     * once: with a minimum execution interval of 60000 ms, executeEveryMs 0 adds both the "0 or
     * negative" and the "less than minimum" message.
     */
    private List<String> validateTimes(RuleRequestResponse request) {
        final List<String> errors = new ArrayList<>();
        if (request.searchWithinMs() <= 0) {
            errors.add(f("The supplied 'Search within the last' time [%d]ms cannot be 0 or negative.", request.searchWithinMs()));
        }
        if (request.searchWithinMs() > maxSearchInterval.toMilliseconds()) {
            errors.add(f("'Search within the last' time cannot be greater than max search interval %s.", maxSearchInterval.toString()));
        }
        if (request.executeEveryMs() <= 0) {
            errors.add((f("The supplied 'Execute every' time [%d]ms cannot be 0 or negative.", request.executeEveryMs())));
        }
        if (request.executeEveryMs() < minExecutionInterval.toMilliseconds()) {
            errors.add(f("'Execute every' time cannot be less than minimum execution interval of %s.", minExecutionInterval.toString()));
        }
        return errors;
    }

    /**
     * One message per notification id that the notification service cannot find; an empty
     * collection yields no errors.
     */
    private List<String> validateNotifications(Collection<String> notificationsIds) {
        return notificationsIds.stream()
                .filter(n -> dbNotificationService.get(n).isEmpty())
                .map(n -> f("Notification with ID [%s] does not exist.", n))
                .toList();
    }

    /**
     * Loads each stream id and turns a NotFoundException into a message, so all missing streams
     * are reported rather than only the first.
     */
    private List<String> validateStreams(Collection<String> streamIds) {
        final List<String> errors = new ArrayList<>();

        streamIds.forEach(s -> {
           try {
               streamService.load(s);
           } catch (NotFoundException e) {
               errors.add(f("Stream with ID [%s] does not exist.", s));
           }
        });
        return errors;
    }

    /**
     * Unlike get, this returns an empty Optional for an unknown id instead of throwing.
     */
    public Optional<SigmaRuleDto> getAsOptional(String id) {
        return dbRuleService.get(id);
    }

    /**
     * The JAX-RS NotFoundException is fully qualified because a different NotFoundException is
     * imported for stream lookups.
     */
    private SigmaRuleDto find(String id) {
        Optional<SigmaRuleDto> SigmaRuleDtoOptional = dbRuleService.get(id);
        return SigmaRuleDtoOptional.orElseThrow(() -> new javax.ws.rs.NotFoundException("Could not find Sigma rule " + id));
    }

    /**
     * Imports rules whose sources are stored as files, using each configuration's id as the file
     * id, and creates one rule per configuration through create.
     */
    public RuleImportResponse importRules(RuleImportRequest request,
                                          User user) {
        LOG.info("Beginning to import [{}] sigma rules.", request.rules().size());
        final List<String> errors = new ArrayList<>();
        final AtomicInteger successCount = new AtomicInteger();
        // One buffer is reused for every file to hold its source while the rule is created.
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        for (RuleImportRequest.RuleConfiguration rule : request.rules()) {
            // Fills the shared buffer with the file's bytes, which are decoded as UTF-8 below.
            gridFSFileService.loadFileStream(rule.id(), outputStream);
            try {
                create(RuleRequestResponse.builder()
                        .streams(rule.streams())
                        .notifications(rule.notifications())
                        .searchWithinMs(rule.searchWithinMs())
                        .executeEveryMs(rule.executeEveryMs())
                        .ruleSource(outputStream.toString(StandardCharsets.UTF_8))
                        .build(), user);
                successCount.incrementAndGet();
            } catch (Exception e) {
                final String error = f("Failed to create Sigma rule [%s]: [%s]",
                        rule.id(), ExceptionUtils.formatMessageCause(e));
                errors.add(error);
                LOG.error(error, e);
            } finally {
                // Resetting in finally empties the buffer on success and failure alike; without
                // it, the next rule's source would be appended to this one's.
                outputStream.reset();
            }
        }
        LOG.info("Finished importing Sigma rules. Successes [{}] Failures [{}].",
                successCount.get(), errors.size());
        return RuleImportResponse.builder().successCount(successCount.get()).failureCount(errors.size()).errors(errors).build();
    }

    /**
     * Looks up the requested rules and returns null when none of the ids match, so the caller must
     * handle a null response.
     */
    public FileResponse downloadRules(Set<String> ruleIds) {

        final List<SigmaRuleDto> ruleList = dbRuleService.streamByIds(ruleIds).toList();

        if (ruleList.isEmpty()) {
            return null;
        }

        // A single rule is returned as a plain YAML file named after its title, without a zip
        // wrapper.
        if (ruleList.size() == 1) {
            final SigmaRuleDto rule = ruleList.get(0);
            final String fileName = prepareRuleFileName(rule.title());
            return new FileResponse(fileName, os -> os.write(rule.ruleSource().getBytes(StandardCharsets.UTF_8)));
        }

        // For several rules the zip is written lazily when the response is streamed, one entry per
        // rule named from its title.
        return new FileResponse(SIGMA_RULES_ZIP_NAME, os -> {
            final ZipOutputStream out = new ZipOutputStream(os);
            ruleList.forEach(r -> {
                // Two rules whose titles reduce to the same file name produce a duplicate entry
                // name; ZipOutputStream rejects it with an IOException, so that rule is logged and
                // skipped.
                final ZipEntry e = new ZipEntry(prepareRuleFileName(r.title()));
                try {
                    out.putNextEntry(e);
                    byte[] data = r.ruleSource().getBytes(StandardCharsets.UTF_8);
                    out.write(data, 0, data.length);
                    out.closeEntry();
                } catch (IOException ex) {
                    LOG.error("Failed to add rule [{}] to the zip file. Skipping...", r.title());
                }
            });
            // Closing the zip stream writes the archive's central directory, without which the
            // download is not a readable zip.
            out.close();
        });
    }

    /**
     * Creates a file name from the title by removing all non-word characters and appending '.yml'.
     * @param title The rule title.
     * @return A formatted file name.
     */
    private static String prepareRuleFileName(String title) {
        // \W matches any character outside letters, digits and underscore. For example "Suspicious
        // PowerShell-Download!" becomes "SuspiciousPowerShellDownload.yml", and a title made only
        // of such characters yields ".yml".
        return title.replaceAll("\\W+", "").concat(".yml");
    }

    /**
     * Creates rules from uploaded files, matching each file part to its configuration by the file
     * name in its content disposition. Every entry of a zip shares that zip's configuration.
     */
    public RuleImportResponse upload(Map<String, RuleUploadConfiguration> fileConfigMap,
                                     List<FormDataBodyPart> files,
                                     User user) {
        final int ruleSize = fileConfigMap.size();
        LOG.debug("Beginning to upload [{}] sigma rules.", ruleSize);

        // A count mismatch is only logged; processing continues, and files without a configuration
        // are reported individually below.
        if (ruleSize != files.size()) {
           LOG.error("Did not receive equal number of body.rules [{}] and file objects [{}]. One of each must be provided.", ruleSize, files.size());
        }

        final List<String> errors = new ArrayList<>();
        int successCount = 0;

        for (FormDataBodyPart filePart : files) {
            final String fileName = filePart.getContentDisposition().getFileName();
            final RuleUploadConfiguration config = fileConfigMap.get(fileName);

            // A file without a matching configuration counts as a failure and is not read.
            if (config == null) {
                errors.add(f("Did not receive a configuration for file [%s].", fileName));
                continue;
            }

            if (filePart.getMediaType().equals(ZIP_MEDIA_TYPE)) {
                LOG.debug("Processing zip file [{}]...", fileName);
                try (ZipInputStream zipStream = new ZipInputStream(filePart.getEntityAs(InputStream.class))) {
                    ZipEntry entry;
                    while ((entry = zipStream.getNextEntry()) != null) {
                        if (entry.isDirectory() || entry.getName().startsWith(MACOS_METADATA_DIR)) {
                            continue;
                        }
                        LOG.debug("Processing zip file entry [{}]...", entry.getName());
                        // successCount is passed by value, so the returned count must be
                        // reassigned here for the total to grow.
                        successCount = createRule(entry.getName(), config, zipStream, successCount, user, errors);
                    }
                } catch (IOException e) {
                    // A broken archive adds one error for the zip as a whole; rules created from
                    // earlier entries stay saved and counted.
                    final String error = f("Failed to open zip file [%s]: %s", fileName, ExceptionUtils.formatMessageCause(e));
                    errors.add(error);
                    LOG.error(error, e);
                }
            } else if (YAML_MEDIA_TYPES.contains(filePart.getMediaType())) {
                // Non-zip YAML parts are read directly as one rule source.
                successCount = createRule(fileName,
                        config,
                        filePart.getEntityAs(InputStream.class),
                        successCount,
                        user,
                        errors);
            } else {
                final String error = f("File [%s] had an unsupported media type: %s.", fileName, filePart.getMediaType());
                errors.add(error);
                LOG.error(error);
            }
        }

        LOG.debug("Finished uploading Sigma rules. Successes [{}] Failures [{}].", successCount, errors.size());
        return RuleImportResponse.builder().successCount(successCount).failureCount(errors.size()).errors(errors).build();
    }

    /**
     * Reads one source, creates the rule through create, and returns the incremented count on
     * success or the unchanged count on failure. Error messages are added to the caller's list in
     * place.
     */
    private int createRule(String fileName,
                           RuleUploadConfiguration config,
                           InputStream fileStream,
                           int successCount,
                           User user,
                           List<String> errors) {
        final String ruleSource;
        try {
            // For a zip entry stream this reads only up to the end of the current entry, decoded
            // with the JVM default charset.
            ruleSource = IOUtils.toString(fileStream, Charset.defaultCharset());
        } catch (IOException e) {
            // A read failure is logged and added to errors, so it is counted as a failure.
            final String error = f("Failed to read data for file [%s]: %s", fileName, ExceptionUtils.formatMessageCause(e));
            errors.add(error);
            LOG.error(error, e);
            return successCount;
        }

        try {
            create(RuleRequestResponse.builder()
                    .streams(config.streams())
                    .notifications(config.notifications())
                    .searchWithinMs(config.searchWithinMs())
                    .executeEveryMs(config.executeEveryMs())
                    .ruleSource(ruleSource).build(), user);
            successCount++;
        } catch (Exception e) {
            final String error = f("Failed to upload Sigma rule [%s]: %s", fileName, ExceptionUtils.formatMessageCause(e));
            errors.add(error);
            LOG.error(error, e);
        }
        return successCount;
    }
}
