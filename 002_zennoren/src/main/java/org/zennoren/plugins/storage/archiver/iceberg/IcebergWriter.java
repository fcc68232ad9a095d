/*
 * Buffers archived messages into Parquet data files and commits them to Iceberg tables in batches.
 * archive() opens one channel, a table plus a fanout writer, per table identifier on first use,
 * creating the namespace and the table if needed, and writes each record into its
 * hour-of-timestamp partition. flush() closes each channel's writer, appends the resulting files
 * to the table in one commit per table, and replaces the channel map. Later archive calls
 * therefore open fresh writers and reload the tables.
 */
package org.zennoren.plugins.storage.archiver.iceberg;

import de.huxhorn.sulky.ulid.ULID;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.iceberg.FileFormat;
import org.apache.iceberg.PartitionKey;
import org.apache.iceberg.PartitionSpec;
import org.apache.iceberg.SortOrder;
import org.apache.iceberg.Table;
import org.apache.iceberg.catalog.TableIdentifier;
import org.apache.iceberg.data.GenericRecord;
import org.apache.iceberg.data.InternalRecordWrapper;
import org.apache.iceberg.exceptions.NoSuchTableException;
import org.apache.iceberg.io.DataWriteResult;
import org.apache.iceberg.io.FanoutDataWriter;
import org.apache.iceberg.io.OutputFileFactory;
import org.zennoren.plugins.storage.common.iceberg.IcebergCatalog;
import org.zennoren.plugins.storage.common.iceberg.IcebergCatalogSchema;
import org.zennoren.plugins.storage.common.iceberg.NamespaceMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IcebergWriter implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(IcebergWriter.class);
    // 10 MiB
    private static final long TARGET_FILE_SIZE_IN_BYTES = 10485760L;
    /**
     * Swapped for a new map on every flush rather than cleared.
     */
    private volatile HashMap<TableIdentifier, IcebergChannel> openChannels;
    private final IcebergCatalog catalog;

    private final InternalRecordWrapper recordWrapper;
    private final PartitionSpec partitionSpec;
    private final SortOrder sortOrder;

    @Inject
    public IcebergWriter(IcebergCatalog catalog) {
        this.catalog = catalog;
        this.openChannels = new HashMap<>();

        // Hour transform: a message stamped 14:37 UTC lands in the 14:00 partition of its day.
        this.partitionSpec = PartitionSpec.builderFor(IcebergCatalogSchema.SCHEMA).hour("timestamp").build();
        // Only applied when a table is created here; existing tables keep their own sort order.
        this.sortOrder = SortOrder.builderFor(IcebergCatalogSchema.SCHEMA).desc("timestamp").build();
        // Converts the record's Java values, such as OffsetDateTime, into Iceberg's internal form
        // so the partition transform can read them.
        this.recordWrapper = new InternalRecordWrapper(IcebergCatalogSchema.SCHEMA.asStruct());
    }

    /**
     * An IOException while closing a writer is rethrown unchecked, which aborts the loop;
     * remaining channels are not committed and the map is not replaced.
     */
    public void flush() {
        LOG.info("flushing tables <{}>", openChannels);

        openChannels.values().forEach(channel -> {
            try {
                // The writer must be closed before result() can report its finished data files.
                channel.writer.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }

            final var appendFiles = channel.table.newAppend();
            final DataWriteResult result = channel.writer.result();
            LOG.info("result dataFiles <{}>", result.dataFiles());

            result.dataFiles().forEach(appendFiles::appendFile);

            try {
                appendFiles.commit();
            } catch (NoSuchTableException ignored) {
                LOG.warn("Table <{}> got dropped by a full delete in Graylog. Ignoring failing commit.", channel.table.name());
            }
        });

        this.openChannels = new HashMap<>();
    }

    public void archive(
            String archiveName,
            String archiveConfigId,
            String ingestedIndexName,
            String messageID,
            Instant timestamp,
            Set<String> streamIds,
            @Nullable byte[] message
    ) {
        final var tableIdentifier = IcebergCatalogSchema.tableIdentifier(archiveName, archiveConfigId);
        // The first message for an identifier within a batch creates the channel; later messages
        // reuse it. The empty-property namespace metadata is only used if the namespace must be
        // created.
        final var icebergChannel = openChannels.computeIfAbsent(tableIdentifier, (tid) -> acquireChannel(tid, new NamespaceMetadata(archiveConfigId, archiveName, Map.of())));

        final GenericRecord record = GenericRecord.create(IcebergCatalogSchema.SCHEMA);
        record.setField("id", messageID);
        // Stored as a UTC OffsetDateTime, which the timestamp column and the hourly partition
        // expect.
        record.setField("timestamp", timestamp.atOffset(ZoneOffset.UTC));
        record.setField("raw", ByteBuffer.wrap(message));
        record.setField("streams", streamIds);
        // Left unset when there is no ingested index name.
        if (ingestedIndexName != null) {
            record.setField("ingested_index", ingestedIndexName);
        }

        // A fresh key is computed for every record from its wrapped values.
        final var partitionKey = new PartitionKey(partitionSpec, IcebergCatalogSchema.SCHEMA);
        partitionKey.partition(recordWrapper.wrap(record));

        // The fanout writer routes the record to the open file for that partition, opening a new
        // one on first sight.
        icebergChannel.writer.write(record, partitionSpec, partitionKey);
    }

    @Override
    public void close() throws Exception {
        // Only the catalog is closed; records in channels that were not flushed are not committed
        // by this method.
        catalog.close();
    }

    /**
     * Prepares a table and a writer for one identifier. The output file factory gets a new ULID as
     * its operation id, so each channel's file names are distinct.
     */
    private IcebergChannel acquireChannel(TableIdentifier tableIdentifier, NamespaceMetadata namespaceMetadata) {
        if (!catalog.namespaceExists(tableIdentifier.namespace())) {
            catalog.createNamespace(tableIdentifier.namespace(), namespaceMetadata);
        }

        final Table table;
        // An existing table is loaded and its properties brought in line; otherwise the table is
        // created with the shared schema, hourly spec and descending sort.
        if (catalog.tableExists(tableIdentifier)) {
            table = catalog.loadTable(tableIdentifier);
            catalog.ensureTableProperties(table);
        } else {
            table = catalog.createTable(tableIdentifier, IcebergCatalogSchema.SCHEMA, partitionSpec, sortOrder);
        }

        // fanout writer keeps one open file per partition
        final FanoutDataWriter<GenericRecord> dataWriter = new FanoutDataWriter<>(
                ParquetFileWriterFactory.create(table),
                OutputFileFactory.builderFor(table, 1, 1)
                        .format(FileFormat.PARQUET)
                        .operationId(new ULID().nextULID())
                        .build(),
                table.io(),
                TARGET_FILE_SIZE_IN_BYTES
        );

        return new IcebergChannel(table, dataWriter);
    }

    /**
     * Pairs a table with the writer whose files will be committed to it at the next flush.
     */
    record IcebergChannel(Table table, FanoutDataWriter<GenericRecord> writer) {
    }
}
