/*
 * Reads archived messages back out of Iceberg tables held by the injected catalog. It also sizes a
 * time-range scan and computes a table's timestamp span and row count from file metadata alone,
 * without reading any rows. `readArchive` yields raw records restricted to an inclusive timestamp
 * range, and `toIndexable` turns each record's raw bytes back into an indexable message through
 * the shared JSON mapper. The catalog and mapper are fixed at construction and no other state is
 * kept between calls.
 */
package org.zennoren.plugins.storage.server.archive;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.apache.iceberg.CombinedScanTask;
import org.apache.iceberg.FileScanTask;
import org.apache.iceberg.StructLike;
import org.apache.iceberg.catalog.TableIdentifier;
import org.apache.iceberg.data.IcebergGenerics;
import org.apache.iceberg.data.Record;
import org.apache.iceberg.expressions.AggregateEvaluator;
import org.apache.iceberg.expressions.Expressions;
import org.apache.iceberg.io.CloseableIterable;
import org.apache.iceberg.util.DateTimeUtil;
import org.zennoren.plugins.archive.indexer.IndexDocument;
import org.zennoren.plugins.archive.json.ArchiveObjectMapperProvider;
import org.zennoren.plugins.storage.common.iceberg.IcebergCatalog;
import org.zennoren.plugins.storage.common.iceberg.IcebergCatalogSchema;
import org.graylog2.indexer.messages.Indexable;

public class InstantArchivingReader {
    /**
     * Column used both for the range filters and for the min/max aggregates, so it has to name a
     * column of `IcebergCatalogSchema.SCHEMA` for the aggregate evaluator to bind.
     */
    private static final String TIMESTAMP_FIELD = "timestamp";
    /**
     * Column holding the serialized document bytes that `toIndexable` parses.
     */
    private static final String RAW_FIELD = "raw";

    private final IcebergCatalog catalog;
    private final ObjectMapper objectMapper;

    @Inject
    public InstantArchivingReader(final IcebergCatalog catalog,
                                  final ArchiveObjectMapperProvider objectMapperProvider) {
        this.catalog = catalog;
        // The mapper is fetched once here and reused by every `toIndexable` call.
        this.objectMapper = objectMapperProvider.get();
    }

    public boolean hasTable(final TableIdentifier tableIdentifier) {
        return catalog.tableExists(tableIdentifier);
    }

    /**
     * Both bounds are inclusive. The returned iterable reads lazily, so the caller must close it
     * to release the underlying file readers.
     */
    public CloseableIterable<Record> readArchive(final TableIdentifier tableIdentifier,
                                                 final Instant from,
                                                 final Instant to) {
        final var table = catalog.loadTable(tableIdentifier);
        return IcebergGenerics.read(table)
                .where(Expressions.and(
                        Expressions.greaterThanOrEqual(TIMESTAMP_FIELD, from.toString()),
                        Expressions.lessThanOrEqual(TIMESTAMP_FIELD, to.toString())))
                .build();
    }

    /**
     * Plans the filtered scan without reading data and sums each combined task's figures. For
     * example, tasks estimating 1000 and 500 rows give 1500. The numbers come from file metadata,
     * so files only partly inside the range still contribute.
     */
    public SizeEstimate estimateTimeRange(final TableIdentifier tableIdentifier,
                                          final Instant from,
                                          final Instant to) throws IOException {
        final var table = catalog.loadTable(tableIdentifier);
        final var scan = table.newScan()
                .filter(Expressions.and(
                        Expressions.greaterThanOrEqual(TIMESTAMP_FIELD, from.toString()),
                        Expressions.lessThanOrEqual(TIMESTAMP_FIELD, to.toString())));

        long messageCount = 0;
        long sizeBytes = 0;
        int filesCount = 0;

        // try-with-resources closes the planning iterable and the manifest reads behind it, even
        // if summing throws.
        try (CloseableIterable<CombinedScanTask> iterable = scan.planTasks()) {
            for (CombinedScanTask task : iterable) {
                messageCount += task.estimatedRowsCount();
                sizeBytes += task.sizeBytes();
                filesCount += task.filesCount();
            }
        }

        return new SizeEstimate(tableIdentifier, from, to, messageCount, sizeBytes, filesCount);
    }

    /**
     * Casts the raw field to `ByteBuffer` and parses its backing array as `IndexDocument` JSON
     * before converting it to a message. Parse errors surface as `IOException`.
     */
    public Indexable toIndexable(Record record) throws IOException {
        return objectMapper.readValue(((ByteBuffer) record.getField(RAW_FIELD)).array(), IndexDocument.class)
                .toMessage();
    }

    public TableStatistics getTableStatistics(final TableIdentifier tableIdentifier) throws IOException {
        // A missing table yields null bounds and a zero count instead of an exception.
        if (!catalog.tableExists(tableIdentifier)) {
            return new TableStatistics(null, null, 0L);
        }

        // The result slots follow this list's order: 0 is the min timestamp, 1 the max timestamp
        // and 2 the row count.
        final AggregateEvaluator aggregateEvaluator = AggregateEvaluator.create(IcebergCatalogSchema.SCHEMA, List.of(
                Expressions.min(TIMESTAMP_FIELD),
                Expressions.max(TIMESTAMP_FIELD),
                Expressions.countStar()
        ));

        final var table = catalog.loadTable(tableIdentifier);
        // `includeColumnStats` is needed so each data file carries the lower/upper bounds that the
        // min/max aggregates read. Every planned file updates the evaluator once.
        try (final CloseableIterable<FileScanTask> tasks = table.newScan().includeColumnStats().planFiles()) {
            tasks.forEach(task -> aggregateEvaluator.update(task.file()));
        }

        final StructLike result = aggregateEvaluator.result();

        // Timestamps arrive as microseconds since the epoch, e.g. 1_000_000 becomes
        // 1970-01-01T00:00:01Z. A null slot stays null.
        final Instant minTimestamp = Optional.ofNullable(result.get(0, Long.class))
                .map(DateTimeUtil::timestamptzFromMicros)
                .map(OffsetDateTime::toInstant)
                .orElse(null);

        final Instant maxTimestamp = Optional.ofNullable(result.get(1, Long.class))
                .map(DateTimeUtil::timestamptzFromMicros)
                .map(OffsetDateTime::toInstant)
                .orElse(null);

        final Long recordCount = result.get(2, Long.class);

        return new TableStatistics(minTimestamp, maxTimestamp, recordCount);
    }
}
