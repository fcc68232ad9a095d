/*
 * Restores one archived index into a fresh search index. doRun derives a target name inside the
 * archive index set and refuses to proceed if that index exists. It then creates the index, waits
 * for it to become healthy, marks it reopened and lets the backend load the documents. Progress is
 * kept in processedDocuments, which the backend receives, and in totalDocuments, taken from the
 * metadata; both can be read through the getters. A successful run sets the index read-only,
 * refreshes it and submits an index-range job. Each outcome maps to ERROR, CANCELLED or COMPLETE
 * and is recorded as an audit event.
 */
package org.zennoren.plugins.archive.job;

import com.google.common.collect.ImmutableMap;
import com.google.inject.assistedinject.Assisted;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.instrumentation.annotations.WithSpan;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import org.zennoren.plugins.archive.backends.ArchiveBackend;
import org.zennoren.plugins.archive.backends.ArchiveBackendConfig;
import org.zennoren.plugins.archive.backends.ArchiveBackendFactory;
import org.zennoren.plugins.archive.exceptions.ArchivingException;
import org.zennoren.plugins.archive.indexer.ArchiveIndexSetProvider;
import org.zennoren.plugins.archive.indexer.ArchiveIndexSetWrapper;
import org.zennoren.plugins.archive.indexer.IndexTools;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.plugins.tracing.GraylogEnterpriseSemanticAttributes;
import org.zennoren.scheduler.JobExecutionContext;
import org.zennoren.scheduler.JobTriggerStatus;
import org.graylog2.audit.AuditActor;
import org.graylog2.audit.AuditEventSender;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.IndexSetRegistry;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.indexer.ranges.CreateNewSingleIndexRangeJob;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.system.jobs.SystemJobConcurrencyException;
import org.graylog2.system.jobs.SystemJobManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveRestoreJob {
    private static final Logger LOG = LoggerFactory.getLogger(ArchiveRestoreJob.class);

    /**
     * An AtomicLong shared with backend.restoreArchive and read by getProcessedDocuments, so the
     * count can be read from another thread without extra locking.
     */
    private final AtomicLong processedDocuments;
    private final Indices indices;
    private final IndexSetRegistry indexSetRegistry;
    private final IndexTools indexTools;
    private final CreateNewSingleIndexRangeJob.Factory singleIndexRangeJobFactory;
    private final SystemJobManager systemJobManager;
    private final AuditEventSender auditEventSender;
    private final NodeId nodeId;
    private final ArchiveIndexSetProvider archiveIndexSetProvider;
    private final ArchiveBackendFactory backendFactory;
    private final ArchiveBackendConfig backendConfig;
    /**
     * Volatile so getTotalDocuments on another thread sees the value doRun assigns. It stays 0 if
     * doRun aborts before reaching the metadata step.
     */
    private volatile long totalDocuments = 0;
    private final JobExecutionContext jobCtx;

    public interface Factory {
        ArchiveRestoreJob create(ArchiveBackendConfig config, JobExecutionContext jobCtx);
    }

    @Inject
    public ArchiveRestoreJob(Indices indices,
                             IndexSetRegistry indexSetRegistry,
                             IndexTools indexTools,
                             CreateNewSingleIndexRangeJob.Factory singleIndexRangeJobFactory,
                             SystemJobManager systemJobManager,
                             AuditEventSender auditEventSender,
                             NodeId nodeId,
                             ArchiveIndexSetProvider archiveIndexSetProvider,
                             ArchiveBackendFactory backendFactory,
                             @Assisted ArchiveBackendConfig backendConfig,
                             @Assisted JobExecutionContext jobCtx) {
        this.indices = indices;
        this.indexSetRegistry = indexSetRegistry;
        this.indexTools = indexTools;
        this.singleIndexRangeJobFactory = singleIndexRangeJobFactory;
        this.systemJobManager = systemJobManager;
        this.auditEventSender = auditEventSender;
        this.nodeId = nodeId;
        this.archiveIndexSetProvider = archiveIndexSetProvider;
        this.backendFactory = backendFactory;
        this.backendConfig = backendConfig;
        this.jobCtx = jobCtx;

        this.processedDocuments = new AtomicLong(0);
    }

    public JobTriggerStatus run(IndexArchiveMetadata metadata) {
        // A backend instance is built from the assisted config on every call.
        return doRun(metadata, backendFactory.create(backendConfig));
    }

    @WithSpan
    private JobTriggerStatus doRun(IndexArchiveMetadata metadata, ArchiveBackend backend) {
        // The span started by @WithSpan is tagged with index name, size, document count, archive
        // id and backend id and title, so traces can be tied to a specific archive.
        Span.current()
                .setAttribute(GraylogEnterpriseSemanticAttributes.ARCHIVE_INDEX_NAME, metadata.indexName())
                .setAttribute(GraylogEnterpriseSemanticAttributes.ARCHIVE_INDEX_SIZE, metadata.indexSize())
                .setAttribute(GraylogEnterpriseSemanticAttributes.ARCHIVE_INDEX_DOCUMENT_COUNT, metadata.documentCount())
                .setAttribute(GraylogEnterpriseSemanticAttributes.ARCHIVE_ARCHIVE_ID, metadata.archiveId())
                .setAttribute(GraylogEnterpriseSemanticAttributes.ARCHIVE_BACKEND_ID, backend.id())
                .setAttribute(GraylogEnterpriseSemanticAttributes.ARCHIVE_BACKEND_TITLE, backend.title());

        Optional<IndexSet> indexSetOptional = archiveIndexSetProvider.get();
        // Without an archive index set nothing has been created yet, so returning ERROR here
        // leaves no partial index and sends no audit event.
        if (!indexSetOptional.isPresent()) {
            LOG.warn("Unable to find or create archive index set! Restore aborted!");
            return JobTriggerStatus.ERROR;
        }
        // The target name comes from indexTools using the archived index name and the archive
        // index set. The audit context below records this derived name, not the archived one.
        final String indexName = indexTools.restoredIndexName(metadata.indexName(), indexSetOptional.get());
        final ImmutableMap.Builder<String, Object> auditContext = ImmutableMap.<String, Object>builder()
                .put("archiveId", metadata.archiveId())
                .put("indexName", indexName);
        //Cache total documents to be the same as number in metadata
        totalDocuments = metadata.documentCount();

        // An existing target is never overwritten. This check runs after totalDocuments is set, so
        // the getter already reports the metadata count even when the restore aborts here.
        if (indices.exists(indexName)) {
            LOG.warn("Index \"{}\" already exists! Restore aborted!", indexName);
            return JobTriggerStatus.ERROR;
        }

        final ArchiveIndexSetWrapper indexSet = new ArchiveIndexSetWrapper(indexSetOptional.get(), indexName);

        LOG.info("Restoring {} documents into index: {}", totalDocuments, indexName);

        indices.create(indexName, indexSet);
        // If recovery does not reach a healthy state, the IllegalStateException propagates out of
        // run. The caller's finally still releases the restore lock.
        Indices.checkIfHealthy(
                indices.waitForRecovery(indexName),
                status -> new IllegalStateException("Timed out waiting for new index to become healthy!")
        );
        // ensure the index is readable
        indices.markIndexReopened(indexName);
        // Audited once the target index is created and healthy, before any documents are restored.
        auditEventSender.success(AuditActor.system(nodeId), "archive:es_index:create", auditContext.build());

        try {
            backend.restoreArchive(metadata, indexSet, jobCtx, processedDocuments);
        } catch (ArchivingException e) {
            auditEventSender.failure(AuditActor.system(nodeId), "archive:archive_restore_job:stop", auditContext.build());
            return JobTriggerStatus.ERROR;
        }

        // Cancellation is checked only after restoreArchive returns. A cancelled run gets a
        // success stop audit, and the read-only and index-range steps are skipped.
        if (jobCtx.isCancelled()) {
            LOG.info("Restore of index \"{}\" cancelled.", indexName);
            auditEventSender.success(AuditActor.system(nodeId), "archive:archive_restore_job:stop", auditContext.build());
            return JobTriggerStatus.CANCELLED;
        }

        // processedDocuments is what the backend reported, while totalDocuments is the metadata
        // count, so the two numbers can differ.
        LOG.info("Restored {} of {} documents into index: {}",
                processedDocuments.get(),
                totalDocuments,
                indexName);
        auditEventSender.success(AuditActor.system(nodeId), "archive:archive:restore", auditContext.build());

        // ensure the index is read-only
        indices.setReadOnly(indexName);
        // Refresh after switching to read-only so the range job below sees all restored documents.
        indices.refresh(indexName);

        try {
            // The range job is submitted for the new index with all registered index sets. A
            // SystemJobConcurrencyException is only logged, and the restore still returns
            // COMPLETE.
            systemJobManager.submit(singleIndexRangeJobFactory.create(indexSetRegistry.getAll(), indexName));
        } catch (SystemJobConcurrencyException e) {
            LOG.error("Unable to trigger index range calculation for index: " + indexName, e);
        }

        return JobTriggerStatus.COMPLETE;
    }

    /**
     * Returns the total amount of documents in this restore job.
     *
     * @return the total amount of documents in this restore job
     */
    public long getTotalDocuments() {
        return totalDocuments;
    }

    /**
     * Getter of processed document amount
     *
     * @return the amount of all processed documents in this restore job
     */
    public long getProcessedDocuments() {
        return processedDocuments.get();
    }
}
