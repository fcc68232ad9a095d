/*
 * Restores rows from an archive table into freshly created search indices, one index per original
 * ingested index, and records each run in the archive catalog. restoreArchive streams records for
 * a time range, drops those outside the stream filter, and routes each to an index that
 * ensureRestoreIndex creates on first use and caches in restoreIndexMap. Requests are bulk indexed
 * in batches, and cancellation is checked only when a batch is full. At the end, every index in
 * the map is made read-only and given a range job, and the catalog gets a restore entry built from
 * the same map.
 */
package org.zennoren.plugins.storage.server.archive;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Stopwatch;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.apache.iceberg.catalog.TableIdentifier;
import org.apache.iceberg.data.Record;
import org.apache.iceberg.io.CloseableIterable;
import org.bson.types.ObjectId;
import org.zennoren.plugins.archive.indexer.ArchiveIndexSetProvider;
import org.zennoren.plugins.archive.indexer.ArchiveIndexSetWrapper;
import org.zennoren.plugins.archive.json.ArchiveObjectMapperProvider;
import org.zennoren.plugins.storage.server.CatalogEntry;
import org.zennoren.plugins.storage.server.InstantArchivingCatalogService;
import org.zennoren.scheduler.JobExecutionContext;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.indexer.indices.IndicesAdapter;
import org.graylog2.indexer.messages.IndexingRequest;
import org.graylog2.indexer.messages.Messages;
import org.graylog2.indexer.ranges.CreateNewSingleIndexRangeJob;
import org.graylog2.shared.utilities.StringUtils;
import org.graylog2.system.jobs.SystemJobConcurrencyException;
import org.graylog2.system.jobs.SystemJobManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstantArchivingRestoreOperation {
    private static final Logger LOG = LoggerFactory.getLogger(InstantArchivingRestoreOperation.class);
    private final Indices indices;
    private final IndicesAdapter indicesAdapter;
    private final Messages messages;
    private final InstantArchivingReader archiveReader;
    private final ArchiveIndexSetProvider archiveIndexSetProvider;
    private final CreateNewSingleIndexRangeJob.Factory singleIndexRangeJobFactory;
    private final SystemJobManager systemJobManager;
    private final ObjectMapper objectMapper;
    /**
     * Maps restore index name to its wrapper for every index this instance has created; it is
     * never cleared, so later runs on the same instance also see earlier runs' indices in range
     * recalculation and catalog entries.
     */
    private final Map<String, ArchiveIndexSetWrapper> restoreIndexMap;
    private final InstantArchivingCatalogService catalogService;

    @Inject
    public InstantArchivingRestoreOperation(final Indices indices,
                                            final IndicesAdapter indicesAdapter,
                                            final Messages messages,
                                            final InstantArchivingReader archiveReader,
                                            final CreateNewSingleIndexRangeJob.Factory singleIndexRangeJobFactory,
                                            final SystemJobManager systemJobManager,
                                            final ArchiveObjectMapperProvider objectMapperProvider,
                                            final ArchiveIndexSetProvider archiveIndexSetProvider,
                                            final InstantArchivingCatalogService catalogService) {
        this.indices = indices;
        this.indicesAdapter = indicesAdapter;
        this.messages = messages;
        this.archiveReader = archiveReader;
        this.singleIndexRangeJobFactory = singleIndexRangeJobFactory;
        this.systemJobManager = systemJobManager;
        this.objectMapper = objectMapperProvider.get();
        this.archiveIndexSetProvider = archiveIndexSetProvider;
        this.catalogService = catalogService;
        this.restoreIndexMap = new HashMap<>();
    }

    public Result restoreArchive(final TableIdentifier tableIdentifier,
                                 final String archiveId,
                                 final String archiveName,
                                 final Instant from,
                                 final Instant to,
                                 final Set<String> streamFilter,
                                 final int restoreBatchSize,
                                 final Consumer<Integer> progressCallback,
                                 final JobExecutionContext ctx) throws IOException {
        // Captured before any checks so the reported duration covers setup, reading and indexing.
        final Stopwatch sw = Stopwatch.createStarted();
        // Fails fast, before touching the table, when no target index set is configured.
        IndexSet archiveIndexSet = archiveIndexSetProvider.get().orElseThrow(() -> new IllegalStateException("Unable to find target index set for archive restore."));
        if (!archiveReader.hasTable(tableIdentifier)) {
            throw new IllegalArgumentException(StringUtils.f("Table <%s> doesn't exist.", tableIdentifier));
        }
        // Taken once so every index name of this run shares the same millisecond suffix and
        // matches the catalog's restore time.
        final Instant restoredAt = Instant.now();
        // Used only to scale progress; the estimate can differ from the rows actually read.
        final var estimatedRowCount = archiveReader.estimateTimeRange(tableIdentifier, from, to).rowCount();

        // try-with-resources closes the archive reader's iterable on every exit, including the
        // early partial return and thrown exceptions.
        try (CloseableIterable<Record> records = archiveReader.readArchive(tableIdentifier, from, to)) {

            // Mutable counter handed to bulkIndex, which adds each batch's error count.
            final AtomicLong indexFailures = new AtomicLong(0);
            List<IndexingRequest> indexingRequests = new ArrayList<>(restoreBatchSize);
            // Counts records queued for indexing, including ones that later fail; restored
            // documents are this minus indexFailures.
            long recordCount = 0L;
            long filteredCount = 0;
            for (Record record : records) {
                // Filtered records are only counted, so they never create an index or reach the
                // batch.
                if (isFiltered(streamFilter, record)) {
                    filteredCount++;
                    continue;
                }

                String targetIndexName = targetIndexNameFrom(archiveName, record, restoredAt);

                final ArchiveIndexSetWrapper recordRestoreIndexSet = ensureRestoreIndex(archiveIndexSet, targetIndexName);

                indexingRequests.add(IndexingRequest.create(
                        recordRestoreIndexSet,
                        archiveReader.toIndexable(record)
                ));
                recordCount++;

                // Cancellation is seen only here, so a run with fewer than restoreBatchSize
                // matching records cannot be cancelled part way.
                if (indexingRequests.size() >= restoreBatchSize) {
                    if (ctx.isCancelled()) {
                        // The full batch in hand is dropped unindexed, so its records are removed
                        // from the count; e.g. 3 batches of 100 queued with the third pending
                        // gives 200.
                        recordCount -= indexingRequests.size();
                        // We need to do this to re-calculate the index ranges
                        recalculateIndexRanges();

                        // Unlike the normal end, this writes a catalog entry even when nothing was
                        // indexed, flagged as partial.
                        updateCatalogRestoreHistory(archiveId, archiveIndexSet, from, to, restoredAt, recordCount - indexFailures.get(), indexFailures.get(), true);

                        return new Result(
                                Result.Status.PARTIAL,
                                restoredAt,
                                recordCount - indexFailures.get(),
                                filteredCount,
                                indexFailures.get(),
                                sw.stop().elapsed());
                    }
                    bulkIndex(indexingRequests, indexFailures);
                    // Percent done from queued records over the estimate, guarded against a zero
                    // estimate; 500 of 2000 gives 25. saturatedCast clamps the long to the int
                    // range.
                    progressCallback.accept(Ints.saturatedCast((recordCount * 100L) / Math.max(estimatedRowCount, 1)));
                    indexingRequests.clear();

                }
            }
            // Sends the final short batch that the size check above never reached.
            if (!indexingRequests.isEmpty()) {
                bulkIndex(indexingRequests, indexFailures);
            }

            // A run that queued no records leaves no catalog entry.
            if (recordCount > 0L) {

                updateCatalogRestoreHistory(archiveId, archiveIndexSet, from, to, restoredAt, recordCount - indexFailures.get(), indexFailures.get(), false);
            }

            // Runs even when no index was created, in which case it iterates an empty map.
            recalculateIndexRanges();
            progressCallback.accept(100);
            // Status is chosen by Result.create from the failure count.
            return Result.create(
                    restoredAt,
                    recordCount - indexFailures.get(),
                    filteredCount,
                    indexFailures.get(),
                    sw.stop().elapsed());
        }

    }

    /**
     * Returns true when the record should be skipped. An empty filter keeps everything, and a
     * streams field that is not an ArrayList is never filtered. Otherwise retainAll narrows the
     * record's own list in place to the filtered streams: filter {a} with streams [a, b] leaves
     * [a] and keeps the record, while [b] leaves [] and skips it.
     */
    private static boolean isFiltered(final Set<String> streamFilter, final Record record) {
        if (streamFilter.isEmpty()) {
            return false;
        }
        final var s = record.getField("streams");
        if (s instanceof ArrayList<?> streams) {
            streams.retainAll(streamFilter);
            return streams.isEmpty();
        }
        return false;
    }

    /**
     * Builds one catalog entry listing every index in restoreIndexMap under the archive index
     * set's id, with a fresh ObjectId as the entry id, and stores it against archiveId.
     */
    private void updateCatalogRestoreHistory(String archiveId, IndexSet archiveIndexSet, Instant from, Instant to, Instant restoredAt, long restoredDocuments, long indexFailures, boolean partiallyRestored) {

        final var restoredIndices = restoreIndexMap.keySet().stream().map(idx -> new CatalogEntry.RestoreIndex(archiveIndexSet.getConfig().id(), idx)).toList();

        final var restoreOperation = new CatalogEntry.RestoreOperation(
                (new ObjectId()).toHexString(),
                restoredIndices,
                from,
                to,
                restoredAt,
                restoredDocuments,
                indexFailures,
                partiallyRestored);

        catalogService.addRestoreOperation(archiveId, restoreOperation);
    }

    /**
     * Records without a string ingested_index field all go to one shared index named with the
     * literal "recovered".
     */
    private String targetIndexNameFrom(final String archiveName, final Record record, final Instant restoreTime) {
        final String targetIndex;
        final var optIndexName = record.getField("ingested_index");
        if (optIndexName instanceof String ingestedIndex) {
            targetIndex = InstantArchivingRestoreOperation.restoreIndexName(archiveName, restoreTime, ingestedIndex);
        } else  {
            targetIndex = InstantArchivingRestoreOperation.restoreIndexName(archiveName, restoreTime, "recovered");
        };
        return targetIndex;
    }

    /**
     * Joins archive name, ingested index and restore time in epoch milliseconds; archive "weekly",
     * index "logs_3" and a time of 1000 ms give
     * restored-archive-instant-archiving-weekly-logs_3_1000.
     */
    public static String restoreIndexName(final String archiveName, final Instant restoreTime, final String ingestedIndex) {
        return "restored-archive-instant-archiving-%s-%s_%s".formatted(archiveName, ingestedIndex, restoreTime.toEpochMilli());
    }

    /**
     * Returns the cached wrapper for a name already created by this instance; otherwise creates
     * the index and caches it.
     */
    private ArchiveIndexSetWrapper ensureRestoreIndex(IndexSet archiveIndexSet, String targetIndexName) throws IOException {
        ArchiveIndexSetWrapper restoreIndexSet = restoreIndexMap.get(targetIndexName);
        if (restoreIndexSet != null) {
            return restoreIndexSet;
        }

        // A new restore index must not exist yet; create it, wait until it is healthy and remember it.
        restoreIndexSet = new ArchiveIndexSetWrapper(archiveIndexSet, targetIndexName);

        // An index of that name that this instance did not create aborts the whole restore rather
        // than being reused.
        if (indices.exists(targetIndexName)) {
            throw new IllegalArgumentException (StringUtils.f("Index <%s> already exists.", targetIndexName));
        }

        if (!indices.create(targetIndexName, restoreIndexSet)) {
            throw new IOException(StringUtils.f("Couldn't create index <%s>", targetIndexName));
        }

        // Throws the IOException built here when recovery does not reach a healthy state, which
        // ends the restore.
        Indices.checkIfHealthy(indices.waitForRecovery(targetIndexName), (status) -> new IOException(StringUtils.f("Timed out waiting for index <%s> to be healthy!", targetIndexName)));

        if (!indices.isReopened(targetIndexName)) {
            indices.markIndexReopened(targetIndexName);
        }

        // Cached only after creation, health check and reopen marking all succeed, so a failed
        // index is not reused.
        restoreIndexMap.put(targetIndexName, restoreIndexSet);

        return restoreIndexSet;
    }

    private void recalculateIndexRanges() {
        restoreIndexMap.keySet().forEach(this::recalculateIndexRange);
    }

    /**
     * Makes the index read-only and refreshes it before submitting the range job, so the range
     * sees every indexed document. A concurrency rejection is only logged, leaving that index
     * without a new range.
     */
    private void recalculateIndexRange(String targetIndexName) {
        indices.setReadOnly(targetIndexName);
        indices.refresh(targetIndexName);
        try {
            this.systemJobManager.submit(singleIndexRangeJobFactory.create(Set.of(), targetIndexName));
        } catch (SystemJobConcurrencyException e) {
            LOG.warn("Unable to trigger index range calculation for index: {}", targetIndexName, e);
        }
    }

    private void bulkIndex(List<IndexingRequest> indexingRequests, AtomicLong indexFailures) {
        // Only the size of the returned error list is used; individual failures are not reported.
        indexFailures.addAndGet(messages.bulkIndexRequests(indexingRequests, true).errors().size());
    }

    /**
     * Outcome of one restore run; restoredDocuments excludes both filtered records and indexing
     * failures.
     */
    public record Result(
            Result.Status status,
            Instant restoredAt,
            long restoredDocuments,
            long filteredDocuments,
            long indexFailures,
            Duration duration
    ) {
        public enum Status {
            COMPLETE, PARTIAL
        }

        /**
         * Any indexing failure marks the run PARTIAL; zero failures give COMPLETE.
         */
        public static Result create(Instant restoredAt, long restoredDocuments, long filteredDocuments, long indexFailures, Duration duration) {
            return new Result(indexFailures > 0 ? Status.PARTIAL : Status.COMPLETE, restoredAt, restoredDocuments, filteredDocuments, indexFailures, duration);
        }
    }

    /**
     * Takes no arguments, so each created operation gets its dependencies from injection alone.
     */
    public interface Factory {
        InstantArchivingRestoreOperation create();
    }
}
