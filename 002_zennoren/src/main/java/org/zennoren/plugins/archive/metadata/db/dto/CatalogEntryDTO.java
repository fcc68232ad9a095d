/*
 * Immutable catalog entry, read and written by both Jackson and MongoJack. The same property names
 * are declared on the constructor parameters and on the accessors, so reading and writing use
 * identical keys. The id is the MongoDB _id exposed as a string; it is null until the entry is
 * first saved. The FIELD_ constants are shared with the service, so its index, lookups, regex
 * filter and sort use the same keys the entries are stored under.
 */
package org.zennoren.plugins.archive.metadata.db.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A catalog entry: one archive in one backend, as stored in "archive_catalog".
 */
public class CatalogEntryDTO {
    /**
     * These four keys are used in queries by the metadata service. Changing a value changes the
     * stored key, and existing documents would then no longer match.
     */
    public static final String FIELD_ARCHIVE_ID = "archive_id";
    public static final String FIELD_BACKEND_ID = "backend_id";
    public static final String FIELD_INDEX_NAME = "index_name";
    public static final String FIELD_CREATED_AT = "created_at";

    /**
     * Null for an entry that has not been saved yet. After a save it holds the hex string of the
     * document's _id.
     */
    private final String id;
    private final String archiveId;
    private final String backendId;
    private final String indexName;
    private final long documentCount;
    private final long indexSize;
    private final DateTime createdAt;
    private final DateTime timestampMin;
    private final DateTime timestampMax;

    /**
     * The Id and ObjectId annotations on the parameter mirror those on the accessor, so the key is
     * mapped the same way when reading and writing.
     */
    @JsonCreator
    public CatalogEntryDTO(@JsonProperty("id") @Id @ObjectId @Nullable String id,
                           @JsonProperty(FIELD_ARCHIVE_ID) String archiveId,
                           @JsonProperty(FIELD_BACKEND_ID) String backendId,
                           @JsonProperty(FIELD_INDEX_NAME) String indexName,
                           @JsonProperty("document_count") long documentCount,
                           @JsonProperty("index_size") long indexSize,
                           @JsonProperty(FIELD_CREATED_AT) DateTime createdAt,
                           @JsonProperty("timestamp_min") DateTime timestampMin,
                           @JsonProperty("timestamp_max") DateTime timestampMax) {
        this.id = id;
        this.archiveId = archiveId;
        this.backendId = backendId;
        this.indexName = indexName;
        this.documentCount = documentCount;
        this.indexSize = indexSize;
        this.createdAt = createdAt;
        this.timestampMin = timestampMin;
        this.timestampMax = timestampMax;
    }

    @Id
    @ObjectId
    @Nullable
    @JsonProperty("id")
    public String id() {
        return id;
    }

    @JsonProperty(FIELD_ARCHIVE_ID)
    public String archiveId() {
        return archiveId;
    }

    @JsonProperty(FIELD_BACKEND_ID)
    public String backendId() {
        return backendId;
    }

    @JsonProperty(FIELD_INDEX_NAME)
    public String indexName() {
        return indexName;
    }

    @JsonProperty("document_count")
    public long documentCount() {
        return documentCount;
    }

    @JsonProperty("index_size")
    public long indexSize() {
        return indexSize;
    }

    @JsonProperty(FIELD_CREATED_AT)
    public DateTime createdAt() {
        return createdAt;
    }

    @JsonProperty("timestamp_min")
    public DateTime timestampMin() {
        return timestampMin;
    }

    @JsonProperty("timestamp_max")
    public DateTime timestampMax() {
        return timestampMax;
    }
}
