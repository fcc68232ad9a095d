/*
 * Holds the version-2 archive settings as an immutable value read from and written to JSON; they
 * are the version-1 keys plus segment_compression_type. Jackson deserializes through the
 * AutoValue_ArchiveConfigDTOV2.Builder named in @JsonDeserialize, calling the setter whose
 * @JsonProperty matches each key. build() then fixes the version and delegates to autoBuild() for
 * the finished object. builder() gives callers the same builder for creating instances in code.
 */
package org.zennoren.plugins.archive.config.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonAutoDetect
@JsonDeserialize(builder = AutoValue_ArchiveConfigDTOV2.Builder.class)
public abstract class ArchiveConfigDTOV2 extends ArchiveConfigDTO {
    private static final String FIELD_VERSION = "v";
    private static final String FIELD_ARCHIVE_PATH = "archive_path";
    private static final String FIELD_MAX_SEGMENT_SIZE = "max_segment_size";
    private static final String FIELD_SEGMENT_FILENAME_PREFIX = "segment_filename_prefix";
    /**
     * This is the only key this class declares beyond those of ArchiveConfigDTOV1. Every other key
     * has the same spelling, so each key of a V1 document matches a setter here.
     */
    private static final String FIELD_SEGMENT_COMPRESSION_TYPE = "segment_compression_type";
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

    @JsonProperty(FIELD_SEGMENT_COMPRESSION_TYPE)
    public abstract String segmentCompressionType();

    @JsonProperty(FIELD_METADATA_FILENAME)
    public abstract String metadataFilename();

    @JsonProperty(FIELD_SOURCE_HISTOGRAM_BUCKET_SIZE)
    public abstract long sourceHistogramBucketSize();

    @JsonProperty(FIELD_RESTORE_INDEX_BATCH_SIZE)
    public abstract int restoreIndexBatchSize();

    /**
     * Starts from a fresh builder; values accumulate through the chained setters, each returning
     * the builder, until build() is called.
     */
    public static Builder builder() {
        return new AutoValue_ArchiveConfigDTOV2.Builder();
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
        @JsonProperty(FIELD_SEGMENT_COMPRESSION_TYPE)
        public abstract Builder segmentCompressionType(String segmentCompressionType);
        @JsonProperty(FIELD_METADATA_FILENAME)
        public abstract Builder metadataFilename(String metadataFilename);
        @JsonProperty(FIELD_SOURCE_HISTOGRAM_BUCKET_SIZE)
        public abstract Builder sourceHistogramBucketSize(long sourceHistogramBucketSize);
        @JsonProperty(FIELD_RESTORE_INDEX_BATCH_SIZE)
        public abstract Builder restoreIndexBatchSize(int restoreIndexBatchSize);

        abstract ArchiveConfigDTOV2 autoBuild();

        public ArchiveConfigDTOV2 build() {
            // Replaces whatever v the caller or the JSON supplied with "2" before autoBuild()
            // runs, so the stored version always matches this class.
            v("2");
            return autoBuild();
        }
    }
}
