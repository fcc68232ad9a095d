/*
 * Holds the version-3 archive settings as an immutable JSON-mapped value, adding a set of excluded
 * stream names and using histogram_bucket_size as the key for the bucket size. Jackson builds it
 * through AutoValue_ArchiveConfigDTOV3.Builder, where scalar keys go to plain setters. The
 * excluded_streams array goes to addExcludedStreams, which feeds an ImmutableSet.Builder. build()
 * fixes the version before autoBuild() creates the object, and excludedStreams() returns an
 * ImmutableSet, so the finished value cannot be changed through it.
 */
package org.zennoren.plugins.archive.config.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

@JsonAutoDetect
@JsonDeserialize(builder = AutoValue_ArchiveConfigDTOV3.Builder.class)
public abstract class ArchiveConfigDTOV3 extends ArchiveConfigDTO {
    private static final String FIELD_VERSION = "v";
    private static final String FIELD_ARCHIVE_PATH = "archive_path";
    private static final String FIELD_MAX_SEGMENT_SIZE = "max_segment_size";
    private static final String FIELD_SEGMENT_FILENAME_PREFIX = "segment_filename_prefix";
    private static final String FIELD_SEGMENT_COMPRESSION_TYPE = "segment_compression_type";
    private static final String FIELD_METADATA_FILENAME = "metadata_filename";
    /**
     * Spelled histogram_bucket_size here, while ArchiveConfigDTOV1 and ArchiveConfigDTOV2 use
     * source_histogram_bucket_size, so JSON written from those classes does not carry this key.
     */
    private static final String FIELD_HISTOGRAM_BUCKET_SIZE = "histogram_bucket_size";
    private static final String FIELD_RESTORE_INDEX_BATCH_SIZE = "restore_index_batch_size";
    private static final String FIELD_EXCLUDED_STREAMS = "excluded_streams";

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

    @JsonProperty(FIELD_HISTOGRAM_BUCKET_SIZE)
    public abstract long histogramBucketSize();

    @JsonProperty(FIELD_RESTORE_INDEX_BATCH_SIZE)
    public abstract int restoreIndexBatchSize();

    @JsonProperty(FIELD_EXCLUDED_STREAMS)
    public abstract ImmutableSet<String> excludedStreams();

    public static Builder builder() {
        return new AutoValue_ArchiveConfigDTOV3.Builder();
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
        @JsonProperty(FIELD_HISTOGRAM_BUCKET_SIZE)
        public abstract Builder histogramBucketSize(long histogramBucketSize);
        @JsonProperty(FIELD_RESTORE_INDEX_BATCH_SIZE)
        public abstract Builder restoreIndexBatchSize(int restoreIndexBatchSize);
        /**
         * Backs excludedStreams(); addExcludedStreams writes into it instead of taking a finished
         * set.
         */
        abstract ImmutableSet.Builder<String> excludedStreamsBuilder();

        /**
         * Adds to the names already collected rather than replacing them, so two calls give the
         * union. Because the result is a set, input ["a","a","b"] ends up as two entries, and
         * ImmutableSet rejects null elements.
         */
        @JsonProperty(FIELD_EXCLUDED_STREAMS)
        public Builder addExcludedStreams(Set<String> excludedStreams) {
            this.excludedStreamsBuilder().addAll(excludedStreams);
            return this;
        }

        abstract ArchiveConfigDTOV3 autoBuild();

        public ArchiveConfigDTOV3 build() {
            // Forces v to "3", whatever the input said.
            v("3");
            return autoBuild();
        }
    }
}
