/*
 * Describes the version-1 archive settings as an immutable value whose JSON form uses the
 * snake_case keys held in the FIELD_ constants. Jackson reads it through the builder named in
 * @JsonDeserialize. Each JSON key goes to the builder setter that carries the same @JsonProperty
 * name. build() then stamps the version and hands off to autoBuild(), which
 * AutoValue_ArchiveConfigDTOV1 implements with its required-property checks. The accessors carry
 * the same names, so writing and reading use one key set.
 */
package org.zennoren.plugins.archive.config.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonAutoDetect
@JsonDeserialize(builder = AutoValue_ArchiveConfigDTOV1.Builder.class)
public abstract class ArchiveConfigDTOV1 extends ArchiveConfigDTO {
    /**
     * Each JSON key has one constant, used on both an accessor and its builder setter, so the
     * names for reading and writing cannot drift apart.
     */
    private static final String FIELD_VERSION = "v";
    private static final String FIELD_ARCHIVE_PATH = "archive_path";
    private static final String FIELD_MAX_SEGMENT_SIZE = "max_segment_size";
    private static final String FIELD_SEGMENT_FILENAME_PREFIX = "segment_filename_prefix";
    private static final String FIELD_METADATA_FILENAME = "metadata_filename";
    private static final String FIELD_SOURCE_HISTOGRAM_BUCKET_SIZE = "source_histogram_bucket_size";
    private static final String FIELD_RESTORE_INDEX_BATCH_SIZE = "restore_index_batch_size";

    @JsonProperty(FIELD_VERSION)
    public abstract String v();

    @JsonProperty(FIELD_ARCHIVE_PATH)
    public abstract String archivePath();

    @JsonProperty(FIELD_MAX_SEGMENT_SIZE)
    public abstract long maxSegmentSize();

    @JsonProperty(FIELD_SEGMENT_FILENAME_PREFIX)
    public abstract String segmentFilenamePrefix();

    @JsonProperty(FIELD_METADATA_FILENAME)
    public abstract String metadataFilename();

    @JsonProperty(FIELD_SOURCE_HISTOGRAM_BUCKET_SIZE)
    public abstract long sourceHistogramBucketSize();

    @JsonProperty(FIELD_RESTORE_INDEX_BATCH_SIZE)
    public abstract int restoreIndexBatchSize();

    public static Builder builder() {
        return new AutoValue_ArchiveConfigDTOV1.Builder();
    }

    public static abstract class Builder {
        @JsonProperty(FIELD_VERSION)
        public abstract Builder v(String v);
        @JsonProperty(FIELD_ARCHIVE_PATH)
        public abstract Builder archivePath(String archivePath);
        @JsonProperty(FIELD_MAX_SEGMENT_SIZE)
        public abstract Builder maxSegmentSize(long maxSegmentSize);
        @JsonProperty(FIELD_SEGMENT_FILENAME_PREFIX)
        public abstract Builder segmentFilenamePrefix(String segmentFilenamePrefix);
        @JsonProperty(FIELD_METADATA_FILENAME)
        public abstract Builder metadataFilename(String metadataFilename);
        @JsonProperty(FIELD_SOURCE_HISTOGRAM_BUCKET_SIZE)
        public abstract Builder sourceHistogramBucketSize(long sourceHistogramBucketSize);
        @JsonProperty(FIELD_RESTORE_INDEX_BATCH_SIZE)
        public abstract Builder restoreIndexBatchSize(int restoreIndexBatchSize);

        abstract ArchiveConfigDTOV1 autoBuild();

        /**
         * Overwrites any v set earlier, including one read from JSON, so every built V1 object
         * reports "1". It also means v is never among the missing properties that autoBuild()
         * reports.
         */
        public ArchiveConfigDTOV1 build() {
            v("1");
            return autoBuild();
        }
    }
}
