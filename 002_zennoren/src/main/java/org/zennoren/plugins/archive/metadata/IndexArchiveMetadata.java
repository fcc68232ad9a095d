/*
 * Immutable record of one archive's metadata, serialized by Jackson under the snake_case keys
 * given on each component. ignoreUnknown lets files that carry extra keys still be read. The
 * nested Converter is an identity mapping, because the record is itself the stored form and there
 * is only one version.
 */
package org.zennoren.plugins.archive.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

import org.joda.time.DateTime;
import org.zennoren.plugins.archive.dto.VersionedDTOConverter;

/**
 * What an archive holds: written as the archive's metadata file, copied into the catalog and into
 * restore triggers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record IndexArchiveMetadata(@JsonProperty("archive_id") String archiveId,
                                   @JsonProperty("index_name") String indexName,
                                   @JsonProperty("document_count") long documentCount,
                                   @JsonProperty("index_size") long indexSize,
                                   @JsonProperty("created_at") DateTime createdAt,
                                   @JsonProperty("creation_duration") long creationDuration,
                                   @JsonProperty("timestamp_min") DateTime timestampMin,
                                   @JsonProperty("timestamp_max") DateTime timestampMax,
                                   @JsonProperty("segments") Set<IndexArchiveSegment> segments) {
    /**
     * Marks the canonical compact constructor as the one Jackson uses, matching parameters by
     * their JsonProperty names.
     */
    @JsonCreator
    public IndexArchiveMetadata {
    }

    /** The metadata file holds this record as it is; there is one version. */
    public static class Converter implements VersionedDTOConverter<IndexArchiveMetadata, IndexArchiveMetadata> {
        @Override
        public IndexArchiveMetadata fromDto(IndexArchiveMetadata dto) {
            // Returns the same instance with no copy and no validation; toDto does the same in
            // reverse.
            return dto;
        }

        @Override
        public IndexArchiveMetadata toDto(IndexArchiveMetadata value) {
            return value;
        }

        @Override
        public Class<IndexArchiveMetadata> dtoClass() {
            // Tells the converter's caller to read the stored form directly as this record class.
            return IndexArchiveMetadata.class;
        }
    }
}
