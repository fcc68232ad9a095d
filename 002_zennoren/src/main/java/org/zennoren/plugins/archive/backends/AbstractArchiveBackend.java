/*
 * Supplies the behaviour shared by archive backends: output path resolution, writing scrolled
 * index documents into a segment writer, and restoring archived segments into an index set.
 * Archiving scrolls the index and passes each page to writeDocuments; when a batch is too large it
 * halves the batch size and retries. Restore reads each segment listed in the metadata, turns its
 * documents into messages, and bulk-indexes them in batches while it updates job progress through
 * a shared counter. Subclasses supply only the segment input stream, along with the interface
 * methods this class leaves open.
 */
package org.zennoren.plugins.archive.backends;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.plugins.archive.exceptions.ArchivingException;
import org.zennoren.plugins.archive.indexer.ArchiveIndexSetWrapper;
import org.zennoren.plugins.archive.indexer.IndexDocument;
import org.zennoren.plugins.archive.indexer.IndexTools;
import org.zennoren.plugins.archive.job.ArchivingProgressMonitor;
import org.zennoren.plugins.archive.json.ArchiveObjectMapperProvider;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.plugins.archive.metadata.IndexArchiveSegment;
import org.zennoren.plugins.archive.metadata.db.ArchiveMetadataService;
import org.zennoren.plugins.archive.segment.ArchiveSegmentWriter;
import org.zennoren.plugins.archive.segment.json.JsonGzipSegmentReader;
import org.zennoren.scheduler.JobExecutionContext;
import org.graylog2.indexer.BatchSizeTooLargeException;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.messages.IndexingResults;
import org.graylog2.indexer.messages.MessageWithIndex;
import org.graylog2.indexer.messages.Messages;
import org.graylog2.plugin.Message;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractArchiveBackend implements ArchiveBackend {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractArchiveBackend.class);
    protected final IndexTools indexTools;
    protected final int scrollBatchSize;
    protected final ArchiveMetadataService archiveMetadataService;
    /**
     * Read directly by outputPath and outputRootPath, while id, title and description go through
     * the overridable getConfig.
     */
    private final ArchiveBackendConfig config;
    private final OutputTemplate.Factory outputTemplateFactory;
    private final Messages messages;
    private final ObjectMapper objectMapper;
    protected final ArchiveConfigProvider archiveConfigProvider;
    /**
     * Captured once at construction. restoreArchive ignores this field and asks the provider
     * again.
     */
    protected final ArchiveConfig archiveConfig;

    protected AbstractArchiveBackend(ArchiveBackendConfig config,
                                     OutputTemplate.Factory outputTemplateFactory,
                                     Messages messages,
                                     ArchiveObjectMapperProvider objectMapperProvider,
                                     ArchiveConfigProvider archiveConfigProvider,
                                     ArchiveMetadataService archiveMetadataService,
                                     IndexTools indexTools,
                                     int scrollBatchSize) {
        this.config = config;
        this.outputTemplateFactory = outputTemplateFactory;
        this.messages = messages;
        // Both providers are read once here, so the mapper and the archiveConfig field stay fixed
        // for the life of this backend.
        this.objectMapper = objectMapperProvider.get();
        this.archiveConfigProvider = archiveConfigProvider;
        this.archiveConfig = archiveConfigProvider.get();
        this.archiveMetadataService = archiveMetadataService;
        this.indexTools = indexTools;
        this.scrollBatchSize = scrollBatchSize;
    }

    @Override
    public String id() {
        return getConfig().id();
    }

    @Override
    public String title() {
        return getConfig().title();
    }

    @Override
    public String description() {
        return getConfig().description();
    }

    protected ArchiveBackendConfig getConfig() {
        return config;
    }

    @Override
    public Path outputPath(String archiveId, DateTime creationDate) {
        // The settings' output path is first checked as a template and then formatted for this
        // archive and creation date. The archive id is always appended as the last path element,
        // so a template that formats to /data/archives yields /data/archives/<archiveId>.
        OutputTemplate outputTemplate = outputTemplateFactory.create(archiveId, creationDate);

        if (outputTemplate.isValid(config.settings().outputPath())) {
            return Paths.get(outputTemplate.format(config.settings().outputPath())).resolve(archiveId);
        }

        throw new IllegalArgumentException("Invalid output path template: " + config.settings().outputPath());
    }

    @Override
    public Path outputRootPath() {
        // Only the text before the first "${" is kept, which is the fixed prefix shared by all
        // archives. For example, "/archives/${year}/data" gives "/archives/", and a path with no
        // placeholder is returned whole.
        final List<String> pathParts = Splitter.on("${").limit(2).splitToList(config.settings().outputPath());

        return Paths.get(pathParts.get(0));
    }

    protected void archiveWithDynamicBatchSize(ArchiveJobParameters jobParameters, ArchivingProgressMonitor monitor, ArchiveSegmentWriter segmentWriter, int scrollBatchSize) {
        // The halving below reaches zero after repeated failures, for example 3 → 1 → 0, and this
        // stops the recursion there.
        if (scrollBatchSize == 0) {
            throw new IllegalStateException("Aborted archive attempt after reducing batch size to minimum");
        }

        try {
            LOG.info("Archiving {} documents for index: {} (batch-size={}))", jobParameters.totalDocuments(), jobParameters.indexName(), scrollBatchSize);

            // Each scrolled page of documents from the one index is handed to writeDocuments, and
            // includedStreams limits which messages are scrolled.
            indexTools.scrollIndices(Sets.newHashSet(jobParameters.indexName()), jobParameters.includedStreams(), scrollBatchSize, indexDocuments -> writeDocuments(indexDocuments, segmentWriter, monitor));

        } catch (BatchSizeTooLargeException e) {
            // Each retry recurses with the size halved by integer division. A start of 1000 goes
            // 500, 250, 125, 62, 31, 15, 7, 3, 1, 0, then ends in the IllegalStateException above.
            LOG.warn("{}\n  Retrying with reduced batch size <{}>", e.getMessage(), scrollBatchSize / 2);

            // Retry scrolling the index with half the batch size
            archiveWithDynamicBatchSize(jobParameters, monitor, segmentWriter, scrollBatchSize / 2);
        }
    }

    /**
     * The result is returned from the scroll callback: false when the monitor reports cancellation
     * partway through a page, true after the whole page is written.
     */
    protected boolean writeDocuments(Collection<IndexDocument> indexDocuments, ArchiveSegmentWriter segmentWriter, ArchivingProgressMonitor monitor) throws IOException {
        for (IndexDocument indexDocument : indexDocuments) {
            // Cancellation is checked before every document, so a page may be only partly written
            // when this returns false.
            if (monitor.isCancelled()) {
                return false;
            }

            segmentWriter.write(indexDocument);
            // Progress and the timestamp are recorded only after the write succeeds; an
            // IOException from write skips both.
            monitor.addProcessedDocuments(1);
            monitor.trackTimestamp(indexDocument.getTimestamp().getMillis());
        }

        LOG.debug("Documents written successfully: {}", indexDocuments.size());

        return true;
    }

    @Override
    public void restoreArchive(IndexArchiveMetadata metadata, ArchiveIndexSetWrapper indexSet, JobExecutionContext jobCtx, AtomicLong processedDocuments) throws ArchivingException {
        final ArchiveConfig archiveConfig = archiveConfigProvider.get();
        // The batch is reused across all segments. It is pre-sized to the restore batch size and
        // emptied by each flush.
        final List<Message> batch = new ArrayList<>(archiveConfig.restoreIndexBatchSize());
        // The total from metadata is the denominator for every progress update in this restore.
        final long documentCount = metadata.documentCount();

        for (IndexArchiveSegment segment : metadata.segments()) {
            if (jobCtx.isCancelled()) {
                return;
            }
            final Path segmentFile = Paths.get(segment.path()).getFileName();
            // A segment path with no file-name part is skipped instead of failing the whole
            // restore.
            if (segmentFile == null) {
                LOG.debug("Couldn't find file name in {}", segment.path());
                continue;
            }
            // Only the file name from the stored segment path is kept and re-resolved under this
            // backend's current output path for the archive, so the stored directory part is
            // ignored.
            final Path segmentPath = outputPath(metadata.archiveId(), metadata.createdAt()).resolve(segmentFile.toString());
            // override compression type in segment archiveConfig with compression type from segment metadata
            final ArchiveConfig segmentConfig = archiveConfig.toBuilder().segmentCompressionType(segment.compressionType()).build();
            try {
                if (jobCtx.isCancelled()) {
                    return;
                }
                // Reader and stream are opened per segment inside try-with-resources. Any
                // exception, including one from flushBatch, is logged and wrapped in
                // ArchivingException, and no later segments are restored.
                try (final JsonGzipSegmentReader segmentReader = new JsonGzipSegmentReader(segmentPath, getSegmentInputStream(segmentPath), segmentConfig, objectMapper)) {
                    for (Optional<IndexDocument> indexDocument : segmentReader) {
                        if (!indexDocument.isPresent()) {
                            LOG.debug("Skipping empty segment reader iterator response.");
                            continue;
                        }
                        final Message message = indexDocument.get().toMessage();
                        // Incomplete messages are dropped and are not counted as processed, so
                        // progress can stay below 100.
                        if (!message.isComplete()) {
                            LOG.warn("Skipping incomplete message: {}", indexDocument.get());
                            continue;
                        }

                        batch.add(message);
                        // Once the batch reaches the configured size it is flushed. The
                        // cancellation check after the flush means a cancelled job stops with any
                        // unflushed messages left unindexed.
                        if (batch.size() >= archiveConfig.restoreIndexBatchSize()) {
                            flushBatch(indexSet, batch, jobCtx, documentCount, processedDocuments);
                            if (jobCtx.isCancelled()) {
                                return;
                            }
                        }
                    }
                    // The trailing flush sends what is left of this segment, so no batch spans two
                    // segments. When the segment ended exactly on a batch boundary, the list
                    // passed here is empty.
                    flushBatch(indexSet, batch, jobCtx, documentCount, processedDocuments);
                }
            } catch (Exception e) {
                LOG.error("Error restoring segment: {}", segmentPath, e);
                throw new ArchivingException(e);
            }
        }
    }

    protected void flushBatch(IndexSet indexSet, List<Message> batch, JobExecutionContext jobCtx, long documentCount, AtomicLong processedDocuments) {
        LOG.debug("Flushing batch of {} documents", batch.size());

        // Every message is paired with the same target index set before the single bulk request.
        final List<MessageWithIndex> messageList = batch.stream()
                .map(m -> new MessageWithIndex(m, indexSet))
                .collect(Collectors.toList());
        final IndexingResults results = messages.bulkIndex(messageList, true);

        // The batch is always cleared so indexed messages are not sent again. Failed messages
        // are logged and not counted.
        if (results.errors().isEmpty()) {
            updateProgress(jobCtx, documentCount, processedDocuments.addAndGet(batch.size()));
        } else {
            LOG.error("Flushing {} documents in batch of {} documents failed!", results.errors().size(), batch.size());
            // Only successfully indexed messages are added. For example, a batch of 500 with 3
            // errors adds 497 to the shared counter.
            updateProgress(jobCtx, documentCount, processedDocuments.addAndGet(batch.size() - results.errors().size()));
        }
        batch.clear();
    }

    private void updateProgress(JobExecutionContext jobCtx, long documentCount, long processed) {
        // The percentage uses the running total. For example, 50 processed of 200 gives 5000 /
        // 200.5 ≈ 24.9, cast down to 24. The added 0.5 keeps a zero document count from dividing
        // by zero.
        jobCtx.updateProgress((int) ((processed * 100) / (documentCount + 0.5))); // careful of overflows
    }

    protected ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    protected ArchiveConfigProvider getArchiveConfigProvider() {
        return archiveConfigProvider;
    }

    /**
     * Supplies the raw bytes of one segment. restoreArchive hands the stream to the segment reader
     * it opens in try-with-resources, and any exception thrown here becomes an ArchivingException.
     */
    protected abstract InputStream getSegmentInputStream(Path segmentPath) throws Exception;

    /**
     * {@inheritDoc}
     * <p>
     * The default implementation returns the new config unchanged.
     */
    @Override
    public ArchiveBackendConfig prepareConfigUpdate(ArchiveBackendConfig newConfig) {
        return newConfig;
    }
}
