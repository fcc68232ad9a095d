/*
 * Archives a list of indices into one configured backend and then closes, deletes or keeps each
 * one. run splits the names by whether archive metadata already exists for them. It archives the
 * rest one at a time through an ArchiveBackend, and only afterwards reapplies the index action to
 * the skipped ones. Each index gets a progress monitor in progressMonitors; the archiving thread,
 * cancel() and the progress getters all share that list, with registration and cancellation
 * guarded by a lock on it. The instance listens on the event bus from construction until run ends,
 * so a server halt or a lost leader role cancels it.
 */
package org.zennoren.plugins.archive.job;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.assistedinject.Assisted;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.instrumentation.annotations.WithSpan;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.archive.backends.ArchiveBackend;
import org.zennoren.plugins.archive.backends.ArchiveBackendFactory;
import org.zennoren.plugins.archive.backends.ArchiveBackendService;
import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.exceptions.ArchivingException;
import org.zennoren.plugins.archive.indexer.IndexTools;
import org.zennoren.plugins.archive.license.ArchiveLicenseCheck;
import org.zennoren.plugins.archive.metadata.db.ArchiveMetadataService;
import org.zennoren.plugins.archive.metadata.id.ArchiveIdGenerator;
import org.zennoren.plugins.archive.metadata.id.UniqueArchiveIdGenerator;
import org.zennoren.plugins.archive.outcome.ArchiveOutcomeDTO;
import org.zennoren.plugins.archive.outcome.ArchiveOutcomeService;
import org.zennoren.plugins.tracing.GraylogEnterpriseSemanticAttributes;
import org.graylog2.audit.AuditActor;
import org.graylog2.audit.AuditEventSender;
import org.graylog2.cluster.leader.LeaderChangedEvent;
import org.graylog2.cluster.leader.LeaderElectionService;
import org.graylog2.indexer.IndexSetRegistry;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.indexer.indices.TooManyAliasesException;
import org.graylog2.notifications.Notification;
import org.graylog2.notifications.NotificationService;
import org.graylog2.plugin.lifecycles.Lifecycle;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.shared.system.activities.Activity;
import org.graylog2.shared.system.activities.ActivityWriter;
import org.graylog2.shared.utilities.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveCreateJob {
    private static final Logger LOG = LoggerFactory.getLogger(ArchiveCreateJob.class);

    private final IndexTools indexTools;
    private final ArchiveLicenseCheck licenseCheck;
    private final EventBus eventBus;
    private final ArchiveIdGenerator idGenerator;
    private final IncludedStreamsBuilder includedStreamsBuilder;
    private final ArchiveBackendFactory backendFactory;
    private final ArchiveConfig config;
    private final AuditEventSender auditEventSender;
    private final NodeId nodeId;
    private final IndexSetRegistry indexSetRegistry;
    private final Indices indices;
    private final ArchiveBackendService backendService;
    private final ActivityWriter activityWriter;
    private final NotificationService notificationService;
    private final LeaderElectionService leaderElectionService;
    private final ArchiveOutcomeService archiveOutcomeService;
    private final boolean userInitiated;
    private final ArchiveMetadataService archiveMetadataService;
    private final UniqueArchiveIdGenerator uniqueArchiveIdGenerator;

    /**
     * Written by cancel() from event handlers or another thread and read by the archiving loop,
     * hence volatile.
     */
    private volatile boolean cancelRequested = false;
    /**
     * Set once per run from a bulk count over all pending indices and read by progress reporting
     * on another thread; stays 0 if counting fails.
     */
    private volatile long totalDocuments = 0L;
    /**
     * Holds one monitor per index started in this run, in start order, and is never cleared, so
     * summing it gives cumulative progress and its last entry is the index currently being
     * archived. Copy-on-write lets readers iterate without taking the lock.
     */
    private final List<ArchivingProgressMonitor> progressMonitors = new CopyOnWriteArrayList<>();
    /**
     * Number of indices archived successfully in this run. Only touched by the thread running run.
     */
    private int archivedIndicesCount = 0;

    @Inject
    public ArchiveCreateJob(IndexTools indexTools,
                            ArchiveLicenseCheck licenseCheck,
                            EventBus eventBus,
                            IncludedStreamsBuilder includedStreamsBuilder,
                            ArchiveBackendFactory backendFactory,
                            @Assisted ArchiveConfig config,
                            @Assisted ArchiveIdGenerator idGenerator,
                            AuditEventSender auditEventSender,
                            NodeId nodeId,
                            IndexSetRegistry indexSetRegistry,
                            Indices indices,
                            ArchiveBackendService backendService,
                            ActivityWriter activityWriter,
                            NotificationService notificationService,
                            LeaderElectionService leaderElectionService,
                            ArchiveOutcomeService archiveOutcomeService,
                            @Assisted boolean userInitiated,
                            ArchiveMetadataService archiveMetadataService) {
        this.indexTools = indexTools;
        this.licenseCheck = licenseCheck;
        this.eventBus = eventBus;
        this.includedStreamsBuilder = includedStreamsBuilder;
        this.backendFactory = backendFactory;
        this.config = config;
        this.idGenerator = idGenerator;
        this.auditEventSender = auditEventSender;
        this.nodeId = nodeId;
        this.indexSetRegistry = indexSetRegistry;
        this.indices = indices;
        this.backendService = backendService;
        this.activityWriter = activityWriter;
        this.notificationService = notificationService;
        this.leaderElectionService = leaderElectionService;
        this.archiveOutcomeService = archiveOutcomeService;
        this.userInitiated = userInitiated;
        this.archiveMetadataService = archiveMetadataService;
        // Built here from Indices rather than injected; its IDs are used only to look up existing
        // metadata and to label index actions for already archived indices, while new archives
        // take their ID from idGenerator.
        this.uniqueArchiveIdGenerator = new UniqueArchiveIdGenerator(this.indices);
        // Registration happens at construction, so cancel events can arrive before run starts;
        // cancel() then only sets the flag and archiveIndex returns early.
        eventBus.register(this);
    }

    @Subscribe
    public void handleServerShutdown(Lifecycle lifecycle) {
        // Only HALTING triggers cancellation; other lifecycle states are ignored.
        if (lifecycle == Lifecycle.HALTING) {
            LOG.warn("Server is shutting down, stopping current archiving process!");
            cancel();
        }
    }

    @Subscribe
    public void leaderChanged(LeaderChangedEvent event) {
        // Leadership is re-read from the service instead of the event, so a change that leaves
        // this node leader does nothing.
        if (!leaderElectionService.isLeader()) {
            LOG.info("Lost leader role, stopping current archiving process!");
            cancel();
        }
    }

    public void run(List<String> indexNames, IndexAction indexAction) {
        try {
            // Without a valid license nothing is archived and no index action runs, though the
            // finally block still unregisters.
            if (!licenseCheck.isValid()) {
                LOG.error("Unable to archive indices <{}> because there is no valid license.", String.join(", ", indexNames));
                return;
            }

            // partitioningBy always yields both true and false keys, so the two lists read below
            // are never null, only possibly empty. An index counts as archived when metadata
            // exists for this backend and its unique ID.
            Map<Boolean, List<String>> archivedStatus = indexNames.stream()
                    .collect(Collectors.partitioningBy(indexName ->
                            archiveMetadataService.findByBackendAndArchiveId(config.backendId(),
                                    uniqueArchiveIdGenerator.generate(indexName)).isPresent()
                    ));

            List<String> alreadyArchivedIndices = archivedStatus.get(true);
            List<String> notYetArchivedIndices = archivedStatus.get(false);

            if (!alreadyArchivedIndices.isEmpty()) {
                LOG.info("Skipping already archived indices <{}> in archive backend <{}>", alreadyArchivedIndices, config.backendId());
            }

            if (!notYetArchivedIndices.isEmpty()) {
                LOG.debug("Continuing archiving for remaining indices <{}> in archive backend <{}>", notYetArchivedIndices, config.backendId());
                // New archives are written first, so a cancellation during this step still lets
                // the loop below close or delete the already archived indices.
                archiveIndices(notYetArchivedIndices, indexAction);
            }

            if (!alreadyArchivedIndices.isEmpty()) {
                LOG.info("Re-running index actions for already archived indices <{}> in archive backend <{}>", alreadyArchivedIndices, config.backendId());
                alreadyArchivedIndices.forEach(indexName -> {
                    String archiveId = uniqueArchiveIdGenerator.generate(indexName);
                    // Runs the index action without writing anything; an exception thrown here
                    // stops the loop and is handled by the catch below.
                    postArchiveIndexAction(indexName, indexAction, archiveId);
                });
            }

        } catch (TooManyAliasesException e) {
            // A TooManyAliasesException from here ends the run early; one raised inside
            // archiveIndex never reaches this point because that method catches Throwable.
            LOG.error("Error running archive job", e);
        } finally {
            // Stop listening for events
            eventBus.unregister(this);
        }
    }

    private void archiveIndices(List<String> indexNames, IndexAction indexAction) throws TooManyAliasesException {
        // An empty Optional means no stream filtering; a present but empty set means every stream
        // was excluded.
        final Optional<Set<String>> includedStreams = includedStreamsBuilder.fromExcludedStreams(config.excludedStreams());
        // Nothing to do, all streams are excluded
        if (includedStreams.isPresent() && includedStreams.get().isEmpty()) {
            LOG.warn("Stream filtering has been enabled but all streams are excluded, not doing anything!");
            return;
        }

        try {
            // Counts all pending indices in one call; on failure the previous value (0 on a first
            // run) stays, so the system job reports 0% progress.
            totalDocuments = indexTools.countDocuments(new HashSet<>(indexNames), includedStreams);
        } catch(Exception e) {
            LOG.warn("Failed calculating documents in indices. Progress information will be unreliable.", e);
        }

        final ArchiveBackend backend = backendFactory.create(backendService, config);
        // The cancel check runs after each index, so the index in progress finishes or stops
        // through its monitor before the loop exits. Example: cancelling during the 3rd of 5
        // indices with two successes before it logs "2 out of 5" if the 3rd stops early.
        for (String indexName : indexNames) {
            archiveIndex(backend, indexName, indexAction, includedStreams);

            if (cancelRequested) {
                // Report how many indices have been archived before the cancellation
                long completed = archivedIndicesCount;
                LOG.warn("Archiving job has been cancelled. Completed archiving for {} out of {} indices.", completed, indexNames.size());
                // Break the loop
                return;
            }
        }
    }

    @WithSpan
    private void archiveIndex(ArchiveBackend backend, String indexName, IndexAction indexAction, Optional<Set<String>> includedStreams) {
        // Generate the identifier for the new archive
        final String archiveId = idGenerator.generate(indexName);

        // Tags the current tracing span with the index, archive ID and backend so each index's
        // work can be found in traces.
        Span.current()
                .setAttribute(GraylogEnterpriseSemanticAttributes.ARCHIVE_INDEX_NAME, indexName)
                .setAttribute(GraylogEnterpriseSemanticAttributes.ARCHIVE_ARCHIVE_ID, archiveId)
                .setAttribute(GraylogEnterpriseSemanticAttributes.ARCHIVE_BACKEND_ID, backend.id())
                .setAttribute(GraylogEnterpriseSemanticAttributes.ARCHIVE_BACKEND_TITLE, backend.title());

        final ArchivingProgressMonitor monitor;
        // Checking the flag and registering the monitor under the same lock cancel() takes ensures
        // a monitor is never added after a cancellation it would have missed: either cancel() sees
        // this monitor or this block sees the flag.
        synchronized (progressMonitors) {
            if (cancelRequested) {
                return;
            }
            monitor = backend.createProgressMonitor(indexName);
            progressMonitors.add(monitor);
        }

        final DateTime archiveCreationDate = DateTime.now(DateTimeZone.UTC);
        // The creation timestamp is fixed once and shared by the output path, the backend call and
        // the stored outcome so they agree.
        final Path outputPath = backend.outputPath(archiveId, archiveCreationDate);
        ImmutableMap.Builder<String, Object> auditContext = ImmutableMap.<String, Object>builder()
                .put("archiveId", archiveId)
                .put("indexName", indexName)
                .put("indexAction", indexAction.toString())
                .put("outputPath", outputPath.toAbsolutePath().toString());

        ArchiveOutcomeDTO.Builder archiveOutcomeDTOBuilder = ArchiveOutcomeDTO.builder()
                .archiveDate(archiveCreationDate)
                .indexName(indexName);

        try {
            // A failed count becomes an ArchivingException and takes the failure path below.
            long documentCount = countDocuments(indexName, includedStreams);
            Span.current().setAttribute(GraylogEnterpriseSemanticAttributes.ARCHIVE_INDEX_DOCUMENT_COUNT, documentCount);
            // If this index is empty, simply run the post-archive index action
            if (documentCount <= 0L) {
                final String msg = StringUtils.f("No documents in index %s, not running archiving process.", indexName);
                LOG.warn(msg);
                postArchiveIndexAction(indexName, indexAction, archiveId);
                return;
            }

            // Write archive
            backend.createArchive(archiveId, indexName, includedStreams, monitor, archiveCreationDate, documentCount);

            // Check if the archive creation has been cancelled
            if (monitor.isCancelled()) {
                auditEventSender.success(AuditActor.system(nodeId), "archive:archive_create_job:stop", auditContext.build());
                saveArchiveOutcome(archiveOutcomeDTOBuilder, "", ArchiveOutcomeDTO.Outcome.CANCELLED);
            } else {
                auditEventSender.success(AuditActor.system(nodeId), "archive:archive:create", auditContext.build());
                // The index action runs before the success outcome is saved; if it throws, the
                // Throwable handler records FAILED instead and the counter is not increased.
                postArchiveIndexAction(indexName, indexAction, archiveId);
                saveArchiveOutcome(archiveOutcomeDTOBuilder, "", ArchiveOutcomeDTO.Outcome.SUCCEEDED);
                archivedIndicesCount++;
            }
        } catch (ArchivingException e) {
            auditEventSender.failure(AuditActor.system(nodeId), "archive:archive:create", auditContext.build());
            final String msg = String.format(Locale.ENGLISH, "Error archiving index %s", indexName);
            urgentUserNotify(msg, e.getLocalizedMessage());
            saveArchiveOutcome(archiveOutcomeDTOBuilder, msg, ArchiveOutcomeDTO.Outcome.FAILED, e);
        } catch (Throwable e) {
            LOG.warn("Archiving Job failed unexpectedly", e);
            auditEventSender.failure(AuditActor.system(nodeId), "archive:archive:create", auditContext.build());
            final String msg = String.format(Locale.ENGLISH, "Error archiving index %s", indexName);
            urgentUserNotify(msg, e.getLocalizedMessage());
            saveArchiveOutcome(archiveOutcomeDTOBuilder, msg, ArchiveOutcomeDTO.Outcome.FAILED, e);
        }
    }

    /**
     * Appends the exception message to the text, e.g. "Error archiving index idx_7" plus ": " plus
     * the message; a null message appends the string "null".
     */
    private void saveArchiveOutcome(ArchiveOutcomeDTO.Builder archiveOutcomeDTOBuilder, String msg, ArchiveOutcomeDTO.Outcome outcome, Throwable e) {
        saveArchiveOutcome(archiveOutcomeDTOBuilder, msg + ": " + e.getMessage(), outcome);
    }

    private void saveArchiveOutcome(ArchiveOutcomeDTO.Builder archiveOutcomeDTOBuilder, String msg, ArchiveOutcomeDTO.Outcome outcome) {
        // Only FAILED and SUCCEEDED are persisted; any other outcome, such as CANCELLED, is
        // silently dropped. activeError is true only for FAILED, and successes store an empty
        // message.
        if (outcome == ArchiveOutcomeDTO.Outcome.FAILED || outcome == ArchiveOutcomeDTO.Outcome.SUCCEEDED) {
            archiveOutcomeService.save(
                    archiveOutcomeDTOBuilder.outcome(outcome)
                            .activeError(outcome == ArchiveOutcomeDTO.Outcome.FAILED)
                            .message(msg)
                            .build());
        }
    }

    private long countDocuments(String indexName, Optional<Set<String>> includedStreams) throws ArchivingException {
        try {
            // Counts only the one named index, with the same stream filter used for writing the
            // archive, so the count passed to the backend matches what is archived.
            return indexTools.countDocuments(Sets.newHashSet(indexName), includedStreams);
        } catch (Exception e) {
            final String message = "Error while counting documents in index " + indexName;
            LOG.error(message, e);
            throw new ArchivingException(message, e);
        }
    }

    /**
     * Shared by new archives, empty indices and already archived indices. The archive ID is used
     * only in the audit context.
     */
    private void postArchiveIndexAction(String indexName,
                                        IndexAction indexAction, String archiveId) throws TooManyAliasesException {
        // The current write index is never closed or deleted, whatever the action, and no audit
        // event is sent for it.
        if (indexSetRegistry.isCurrentWriteIndex(indexName)) {
            LOG.info("Not executing index action {} on current write index: {}", indexAction, indexName);
            return;
        }
        ImmutableMap<String, Object> auditContext = ImmutableMap.of("indexName", indexName, "archiveId", archiveId);

        // Audit events are sent only after the close or delete call returns; NONE sends none, and
        // a value outside these three cases does nothing.
        switch (indexAction) {
            case CLOSE:
                LOG.info("Closing index: {}", indexName);
                indices.close(indexName);
                auditEventSender.success(AuditActor.system(nodeId), "archive:es_index:close", auditContext);
                break;
            case DELETE:
                LOG.info("Deleting index: {}", indexName);
                indices.delete(indexName);
                auditEventSender.success(AuditActor.system(nodeId), "archive:es_index:delete", auditContext);
                break;
            case NONE:
                LOG.info("Keeping index open: {}", indexName);
                break;
        }
    }

    /**
     * Cancels only the most recent monitor, the index in progress; earlier monitors belong to
     * finished indices. The flag stops the loop and prevents new monitors from being registered.
     */
    public void cancel() {
        synchronized (progressMonitors) {
            cancelRequested = true;
            if (!progressMonitors.isEmpty()) {
                Iterables.getLast(progressMonitors).setCancelled();
            }
        }
    }

    public long getTotalDocuments() {
        return totalDocuments;
    }

    public long getProcessedDocuments() {
        // Sums every monitor ever registered, so the value grows across indices instead of
        // resetting per index.
        return progressMonitors.stream().mapToLong(ArchivingProgressMonitor::getProcessedDocuments).sum();
    }

    public String getCurrentIndexInProgress() {
        // Returns null before the first index starts; after the run it keeps returning the last
        // index started.
        if (progressMonitors.isEmpty()) {
            return null;
        }
        return Iterables.getLast(progressMonitors).getIndexName();
    }

    /**
     * Assisted factory: callers pass the config, ID generator and user-initiated flag, and
     * injection supplies the other dependencies.
     */
    public interface Factory {
        ArchiveCreateJob create(ArchiveConfig config, ArchiveIdGenerator idGenerator, boolean userInitiated);
    }

    protected void urgentUserNotify(String title, String description) {
        // Save as an activity.
        activityWriter.write(new Activity(String.join(": ", title, description), ArchiveCreateJob.class));
        if (userInitiated) {
            final Notification notification = notificationService.buildNow()
                    .addNode(nodeId.getNodeId())
                    .addType(Notification.Type.GENERIC)
                    .addSeverity(Notification.Severity.URGENT)
                    .addDetail("title", title)
                    .addDetail("description", description);
            // publishIfFirst sends nothing when an equal notification already exists, so repeated
            // failures do not pile up.
            notificationService.publishIfFirst(notification);
        }
    }
}
