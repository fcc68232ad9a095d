/*
 * Holds the version-4 archive settings as an immutable JSON-mapped value, extending the version-3
 * keys with checksum type, backend id, failure threshold, retention time and a leader-restriction
 * flag. Here @JsonDeserialize names the abstract Builder, and Jackson obtains an instance through
 * the @JsonCreator factory create(). As a result, deserialization and builder() both start from
 * the same preset defaults. Each key then reaches its @JsonProperty setter, excluded_streams
 * accumulates through addExcludedStreams, and build() fixes the version before autoBuild()
 * produces the object.
 */
package org.zennoren.plugins.archive.config.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

@JsonAutoDetect
@JsonDeserialize(builder = ArchiveConfigDTOV4.Builder.class)
public abstract class ArchiveConfigDTOV4 extends ArchiveConfigDTO {
    private static final String FIELD_VERSION = "v";
    private static final String FIELD_ARCHIVE_PATH = "archive_path";
    private static final String FIELD_MAX_SEGMENT_SIZE = "max_segment_size";
    private static final String FIELD_SEGMENT_FILENAME_PREFIX = "segment_filename_prefix";
    private static final String FIELD_SEGMENT_COMPRESSION_TYPE = "segment_compression_type";
    private static final String FIELD_METADATA_FILENAME = "metadata_filename";
    private static final String FIELD_HISTOGRAM_BUCKET_SIZE = "histogram_bucket_size";
    private static final String FIELD_RESTORE_INDEX_BATCH_SIZE = "restore_index_batch_size";
    private static final String FIELD_EXCLUDED_STREAMS = "excluded_streams";
    private static final String FIELD_SEGMENT_CHECKSUM_TYPE = "segment_checksum_type";
    private static final String FIELD_BACKEND_ID = "backend_id";
    /**
     * The Java name failureThreshold maps to the JSON key archive_failure_threshold, so anything
     * reading or writing the JSON must use the longer key.
     */
    private static final String FIELD_FAILURE_THRESHOLD = "archive_failure_threshold";
    private static final String FIELD_RETENTION_TIME = "retention_time";
    private static final String FIELD_RESTRICT_TO_LEADER = "restrict_to_leader";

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

    @JsonProperty(FIELD_SEGMENT_CHECKSUM_TYPE)
    public abstract String segmentChecksumType();

    @JsonProperty(FIELD_BACKEND_ID)
    public abstract String backendId();

    @JsonProperty(FIELD_FAILURE_THRESHOLD)
    public abstract int failureThreshold();

    /**
     * Zero when retention_time is absent, because of the preset in create(); this class fixes no
     * unit for it.
     */
    @JsonProperty(FIELD_RETENTION_TIME)
    public abstract int retentionTime();

    @JsonProperty(FIELD_RESTRICT_TO_LEADER)
    public abstract boolean restrictToLeader();

    /**
     * Delegates to create(), so objects built in code get the same defaults as ones read from
     * JSON.
     */
    public static Builder builder() { return Builder.create(); }

    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            // Set default values
            return new AutoValue_ArchiveConfigDTOV4.Builder()
                    .failureThreshold(1)
                    .retentionTime(0)
                    .restrictToLeader(true);

        }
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

        @JsonProperty(FIELD_SEGMENT_CHECKSUM_TYPE)
        public abstract Builder segmentChecksumType(String segmentChecksumType);

        @JsonProperty(FIELD_BACKEND_ID)
        public abstract Builder backendId(String backendId);

        abstract ImmutableSet.Builder<String> excludedStreamsBuilder();

        /**
         * Appends rather than replaces: a builder from create() given {"a"} and then {"b"} yields
         * {a, b}.
         */
        @JsonProperty(FIELD_EXCLUDED_STREAMS)
        public Builder addExcludedStreams(Set<String> excludedStreams) {
            this.excludedStreamsBuilder().addAll(excludedStreams);
            return this;
        }

        @JsonProperty(FIELD_FAILURE_THRESHOLD)
        public abstract Builder failureThreshold(int failureThreshold);

        @JsonProperty(FIELD_RETENTION_TIME)
        public abstract Builder retentionTime(int retentionTime);

        @JsonProperty(FIELD_RESTRICT_TO_LEADER)
        public abstract Builder restrictToLeader(boolean restrictToLeader);

        abstract ArchiveConfigDTOV4 autoBuild();

        public ArchiveConfigDTOV4 build() {
            // Forces v to "4" after all setters have run, so even a document carrying a different
            // v is stored as version 4.
            v("4");
            return autoBuild();
        }
    }
}
