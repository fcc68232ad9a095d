/*
 * Catalog record for one archive, persisted as a document with Jackson and Mongojack. It links the
 * archive name, optional archive config id and stream map to an Iceberg table identifier, together
 * with optional record count and timestamp bounds. It also records whether instant archiving is on
 * and keeps a history of restore operations. Each restore operation lists the indices it wrote
 * through RestoreIndex records. Every stored field name comes from the constants below, and the
 * nullable fields may be absent from a stored document.
 */
package org.zennoren.plugins.storage.server;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.iceberg.catalog.TableIdentifier;
import org.zennoren.plugins.storage.common.iceberg.TableIdentifierConverter;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 *  Represents an archive entry in the catalog.
 *  It maps to an Iceberg table and its {@link TableIdentifier}
 */
public record CatalogEntry(@Id
                           @ObjectId
                           @JsonProperty(ID)
                           String id,

                           @Nullable
                           @JsonProperty(ARCHIVE_CONFIG_ID)
                           String archiveConfigId,

                           @JsonProperty(ARCHIVE_NAME)
                           String archiveName,

                           @Nullable
                           @JsonProperty(STREAM_MAP)
                           Map<String, String> streamMap,

                           @JsonDeserialize(converter = TableIdentifierConverter.FromString.class)
                           @JsonSerialize(converter = TableIdentifierConverter.ToString.class)
                           @Nullable
                           @JsonProperty(ICEBERG_TABLE_IDENTIFIER)
                           TableIdentifier icebergTableIdentifier,

                           @Nullable
                           @JsonProperty(RECORD_COUNT)
                           Long recordCount,

                           @Nullable
                           @JsonProperty(MIN_TIMESTAMP)
                           Instant minTimestamp,

                           @Nullable
                           @JsonProperty(MAX_TIMESTAMP)
                           Instant maxTimestamp,

                           @JsonProperty(INSTANT_ARCHIVING_ENABLED)
                           boolean instantArchivingEnabled,

                           @JsonProperty(RESTORE_HISTORY)
                           List<RestoreOperation> restoreHistory) {

    // The JSON property annotations take their keys from these constants, so renaming a value
    // changes the stored field name, and documents that were written before the rename would no
    // longer populate that component.
    public static final String ID = "id";
    public static final String ARCHIVE_CONFIG_ID = "archive_config_id";
    public static final String ARCHIVE_NAME = "archive_name";
    public static final String STREAM_MAP = "stream_map";
    public static final String ICEBERG_TABLE_IDENTIFIER = "iceberg_table_identifier";
    public static final String RECORD_COUNT = "record_count";
    public static final String MIN_TIMESTAMP = "min_timestamp";
    public static final String MAX_TIMESTAMP = "max_timestamp";
    public static final String INSTANT_ARCHIVING_ENABLED = "instant_archiving_enabled";
    public static final String RESTORE_HISTORY = "restore_history";

    // Constructor for entries that have no restores yet: it passes List.of() as the restore
    // history. That list is empty and cannot be modified, so adding to a new entry's history means
    // building a new record with a new list.
    public CatalogEntry(@ObjectId String id,
                        @Nullable String archiveConfigId,
                        String archiveName,
                        @Nullable Map<String, String> streamMap,
                        @JsonDeserialize(converter = TableIdentifierConverter.FromString.class)
                        @JsonSerialize(converter = TableIdentifierConverter.ToString.class)
                        @Nullable TableIdentifier icebergTableIdentifier,
                        @Nullable Long recordCount,
                        @Nullable Instant minTimestamp,
                        @Nullable Instant maxTimestamp,
                        boolean instantArchivingEnabled) {
        this(id, archiveConfigId, archiveName, streamMap, icebergTableIdentifier, recordCount, minTimestamp , maxTimestamp, instantArchivingEnabled, List.of());
    }

    // One restore run: the requested from and to timestamps, the time it ran, the number of
    // documents restored, the number of index failures, and a partial-restore flag. Its id carries
    // the same Id and ObjectId annotations as the entry id.
    public record RestoreOperation(@Id
                                   @ObjectId
                                   @JsonProperty(ID)
                                   String id,

                                   @JsonProperty(RESTORE_INDICES)
                                   List<RestoreIndex> restoreIndices,

                                   @JsonProperty(TIMESTAMP_FROM)
                                   Instant timestampFrom,

                                   @JsonProperty(TIMESTAMP_TO)
                                   Instant timestampTo,

                                   @JsonProperty(RESTORED_AT)
                                   Instant restoredAt,

                                   @JsonProperty(RESTORED_DOCUMENTS)
                                   long restoredDocuments,

                                   @JsonProperty(INDEX_FAILURES)
                                   long indexFailures,

                                   @JsonProperty(PARTIALLY_RESTORED)
                                   boolean partiallyRestored) {

        /**
         * Field names of a restore operation document. ID has the same value as the outer
         * constant, so a restore operation uses the same key as the entry.
         */
        public static final String ID = "id";
        public static final String RESTORE_INDICES = "restore_indices";
        public static final String TIMESTAMP_FROM = "timestamp_from";
        public static final String TIMESTAMP_TO = "timestamp_to";
        public static final String RESTORED_AT = "restored_at";
        public static final String RESTORED_DOCUMENTS = "restored_documents";
        public static final String INDEX_FAILURES = "index_failures";
        public static final String PARTIALLY_RESTORED = "partially_restored";
    }

    // Pairs an index set id with the name of an index written by a restore, and is stored as a
    // nested element of RestoreOperation.restoreIndices.
    public record RestoreIndex(@JsonProperty(INDEX_SET_ID) String indexSetId,
                               @JsonProperty(INDEX_NAME) String indexName) {

        public static final String INDEX_SET_ID = "index_set_id";
        public static final String INDEX_NAME = "index_name";
    }
}
