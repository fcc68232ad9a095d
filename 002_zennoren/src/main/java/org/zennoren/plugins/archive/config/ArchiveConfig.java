/*
 * Defines the archive settings in effect as an immutable value with defaults, and converts between
 * it and four stored DTO versions. Builder.create() is both the factory behind builder() and the
 * Jackson creator, so defaults fill any key missing from JSON before supplied values overwrite
 * them. Excluded stream ids always go through addExcludedStreams, which accumulates and rewrites a
 * legacy "default" entry. Converter.fromDto upgrades V1 to V4 DTOs into this type, leaving fields
 * an older version lacks at their builder defaults. toDto always writes V4, so loading and saving
 * an older record stores it as V4.
 */
package org.zennoren.plugins.archive.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.github.joschi.jadconfig.util.Duration;
import com.github.joschi.jadconfig.util.Size;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTO;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV1;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV2;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV3;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV4;
import org.zennoren.plugins.archive.dto.VersionedDTOConverter;
import org.zennoren.plugins.archive.segment.checksum.Checksum;
import org.zennoren.plugins.archive.segment.compression.CompressionType;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = ArchiveConfig.Builder.class)
public abstract class ArchiveConfig {
    /**
     * JSON keys for each property. FIELD_BACKEND_ID, declared below, is the only public one.
     */
    private static final String FIELD_ARCHIVE_PATH = "archive_path";
    private static final String FIELD_MAX_SEGMENT_SIZE = "max_segment_size";
    private static final String FIELD_SEGMENT_FILENAME_PREFIX = "segment_filename_prefix";
    private static final String FIELD_SEGMENT_COMPRESSION_TYPE = "segment_compression_type";
    private static final String FIELD_METADATA_FILENAME = "metadata_filename";
    private static final String FIELD_HISTOGRAM_BUCKET_SIZE = "histogram_bucket_size";
    private static final String FIELD_RESTORE_INDEX_BATCH_SIZE = "restore_index_batch_size";
    private static final String FIELD_EXCLUDED_STREAMS = "excluded_streams";
    private static final String FIELD_SEGMENT_CHECKSUM_TYPE = "segment_checksum_type";
    private static final String FIELD_FAILURE_THRESHOLD = "archive_failure_threshold";
    private static final String FIELD_RETENTION_TIME = "retention_time";
    private static final String FIELD_RESTRICT_TO_LEADER = "restrict_to_leader";

    /**
     * 500 megabytes converted to a byte count by jadconfig's Size.
     */
    private static final long DEFAULT_MAX_SEGMENT_SIZE = Size.megabytes(500).toBytes();
    private static final String DEFAULT_SEGMENT_FILENAME_PREFIX = "archive-segment";
    private static final CompressionType DEFAULT_SEGMENT_COMPRESSION_TYPE = CompressionType.GZIP;
    private static final String DEFAULT_METADATA_FILENAME = "archive-metadata.json";
    /**
     * 24 hours in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    public static final long DEFAULT_HISTOGRAM_BUCKET_SIZE = Duration.hours(24).toMilliseconds();
    private static final int DEFAULT_RESTORE_INDEX_BATCH_SIZE = 1000;
    private static final Checksum.Type DEFAULT_SEGMENT_CHECKSUM_TYPE = Checksum.Type.CRC32;
    public static final String FIELD_BACKEND_ID = "backend_id";
    public static final int DEFAULT_FAILURE_THRESHOLD = 1;
    /**
     * A retention time of 0 is the default and is named as infinite retention.
     */
    public static final int RETENTION_TIME_INFINITE = 0;

    /**
     * Both converter directions still read and write this property. create() gives it no default,
     * so build() fails unless a value is set in code or present in the JSON.
     */
    @JsonProperty(FIELD_ARCHIVE_PATH)
    @Deprecated
    public abstract String archivePath();

    @JsonProperty(FIELD_MAX_SEGMENT_SIZE)
    public abstract long maxSegmentSize();

    @JsonProperty(FIELD_SEGMENT_FILENAME_PREFIX)
    public abstract String segmentFilenamePrefix();

    @JsonProperty(FIELD_SEGMENT_COMPRESSION_TYPE)
    public abstract CompressionType segmentCompressionType();

    @JsonProperty(FIELD_METADATA_FILENAME)
    public abstract String metadataFilename();

    @JsonProperty(FIELD_HISTOGRAM_BUCKET_SIZE)
    public abstract long histogramBucketSize();

    @JsonProperty(FIELD_RESTORE_INDEX_BATCH_SIZE)
    public abstract int restoreIndexBatchSize();

    /**
     * Filled only through excludedStreamsBuilder(). No setter replaces it, so on a builder the set
     * can only grow.
     */
    @JsonProperty(FIELD_EXCLUDED_STREAMS)
    public abstract ImmutableSet<String> excludedStreams();

    @JsonProperty(FIELD_SEGMENT_CHECKSUM_TYPE)
    public abstract Checksum.Type segmentChecksumType();

    @JsonProperty(FIELD_BACKEND_ID)
    public abstract String backendId();

    @JsonProperty(FIELD_FAILURE_THRESHOLD)
    public abstract int failureThreshold();

    @JsonProperty(FIELD_RETENTION_TIME)
    public abstract int retentionTime();

    @JsonProperty(FIELD_RESTRICT_TO_LEADER)
    public abstract boolean restrictToLeader();

    public static ArchiveConfig.Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty(FIELD_ARCHIVE_PATH)
        public abstract Builder archivePath(String archivePath);

        @JsonProperty(FIELD_MAX_SEGMENT_SIZE)
        public abstract Builder maxSegmentSize(long maxSegmentSize);

        @JsonProperty(FIELD_SEGMENT_FILENAME_PREFIX)
        public abstract Builder segmentFilenamePrefix(String segmentFilenamePrefix);

        @JsonProperty(FIELD_SEGMENT_COMPRESSION_TYPE)
        public abstract Builder segmentCompressionType(CompressionType segmentCompressionType);

        @JsonProperty(FIELD_METADATA_FILENAME)
        public abstract Builder metadataFilename(String metadataFilename);

        @JsonProperty(FIELD_HISTOGRAM_BUCKET_SIZE)
        public abstract Builder histogramBucketSize(long histogramBucketSize);

        @JsonProperty(FIELD_RESTORE_INDEX_BATCH_SIZE)
        public abstract Builder restoreIndexBatchSize(int restoreIndexBatchSize);

        /**
         * Generated collection builder behind excludedStreams(). ImmutableSet.Builder keeps a
         * single copy of duplicate ids.
         */
        abstract ImmutableSet.Builder<String> excludedStreamsBuilder();

        /**
         * Adds to the set rather than replacing it, so calling it twice keeps both sets. It is
         * also the Jackson setter for excluded_streams, so JSON arrays pass through the legacy
         * conversion too.
         */
        @JsonProperty(FIELD_EXCLUDED_STREAMS)
        public Builder addExcludedStreams(Set<String> excludedStreams) {
            excludedStreamsBuilder().addAll(convertLegacyDefaultStream(excludedStreams));
            return this;
        }

        @JsonProperty(FIELD_SEGMENT_CHECKSUM_TYPE)
        public abstract Builder segmentChecksumType(Checksum.Type segmentChecksumType);

        @JsonProperty(FIELD_BACKEND_ID)
        public abstract Builder backendId(String backendId);

        @JsonProperty(FIELD_FAILURE_THRESHOLD)
        public abstract Builder failureThreshold(int failureThreshold);

        @JsonProperty(FIELD_RETENTION_TIME)
        public abstract Builder retentionTime(int retentionTime);

        @JsonProperty(FIELD_RESTRICT_TO_LEADER)
        public abstract Builder restrictToLeader(boolean restrictToLeader);

        /**
         * Serves as the Jackson creator and as the builder() factory. It presets every property
         * except archivePath, so a config built from an empty JSON object differs from the
         * defaults only by failing on that missing path.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_ArchiveConfig.Builder()
                    .maxSegmentSize(DEFAULT_MAX_SEGMENT_SIZE)
                    .segmentFilenamePrefix(DEFAULT_SEGMENT_FILENAME_PREFIX)
                    .segmentCompressionType(DEFAULT_SEGMENT_COMPRESSION_TYPE)
                    .metadataFilename(DEFAULT_METADATA_FILENAME)
                    .histogramBucketSize(DEFAULT_HISTOGRAM_BUCKET_SIZE)
                    .restoreIndexBatchSize(DEFAULT_RESTORE_INDEX_BATCH_SIZE)
                    .addExcludedStreams(Collections.emptySet())
                    .segmentChecksumType(DEFAULT_SEGMENT_CHECKSUM_TYPE)
                    .backendId("")
                    .failureThreshold(DEFAULT_FAILURE_THRESHOLD)
                    .retentionTime(RETENTION_TIME_INFINITE)
                    .restrictToLeader(true);
        }

        public abstract ArchiveConfig build();

        // Replaces the legacy "default" stream id with the id of the default stream.
        private Set<String> convertLegacyDefaultStream(Set<String> streamIds) {
            // Returns the input unchanged when it has no "default" entry. Otherwise it builds a
            // new set with the fixed id added and "default" removed. For example, {"default","a1"}
            // becomes {"a1","000000000000000000000001"}; if that id was already present, the set
            // keeps one copy.
            if (!streamIds.contains("default")) {
                return streamIds;
            }
            return Stream.concat(streamIds.stream(),
                    Collections.singleton("000000000000000000000001").stream())
                    .filter(streamId -> !"default".equals(streamId))
                    .collect(Collectors.toSet());
        }
    }

    public static class Converter implements VersionedDTOConverter<ArchiveConfigDTO, ArchiveConfig> {

        @Override
        public ArchiveConfig fromDto(ArchiveConfigDTO dto) {
            // The class checks run in V1, V2, V3, V4 order. Any other class falls through to the
            // exception at the end.
            if (dto instanceof ArchiveConfigDTOV1) {
                ArchiveConfigDTOV1 dtoV1 = (ArchiveConfigDTOV1) dto;
                // The V1 mapping reads no compression or checksum from the DTO and fixes GZIP and
                // NONE. backendId, failure threshold, retention and leader restriction keep
                // create()'s defaults: "", 1, 0 (infinite) and true.
                return ArchiveConfig.builder()
                        .archivePath(dtoV1.archivePath())
                        .maxSegmentSize(dtoV1.maxSegmentSize())
                        .segmentFilenamePrefix(dtoV1.segmentFilenamePrefix())
                        .segmentCompressionType(CompressionType.GZIP)
                        .metadataFilename(dtoV1.metadataFilename())
                        .histogramBucketSize(dtoV1.sourceHistogramBucketSize())
                        .restoreIndexBatchSize(dtoV1.restoreIndexBatchSize())
                        .addExcludedStreams(Collections.emptySet())
                        .segmentChecksumType(Checksum.Type.NONE)
                        .build();
            }
            if (dto instanceof ArchiveConfigDTOV2) {
                ArchiveConfigDTOV2 dtoV2 = (ArchiveConfigDTOV2) dto;
                return ArchiveConfig.builder()
                        .archivePath(dtoV2.archivePath())
                        .maxSegmentSize(dtoV2.maxSegmentSize())
                        .segmentFilenamePrefix(dtoV2.segmentFilenamePrefix())
                        .segmentCompressionType(CompressionType.valueOf(dtoV2.segmentCompressionType()))
                        .metadataFilename(dtoV2.metadataFilename())
                        .histogramBucketSize(dtoV2.sourceHistogramBucketSize())
                        .restoreIndexBatchSize(dtoV2.restoreIndexBatchSize())
                        .addExcludedStreams(Collections.emptySet())
                        .segmentChecksumType(Checksum.Type.NONE)
                        .build();
            }
            if (dto instanceof ArchiveConfigDTOV3) {
                ArchiveConfigDTOV3 dtoV3 = (ArchiveConfigDTOV3) dto;
                return ArchiveConfig.builder()
                        .archivePath(dtoV3.archivePath())
                        .maxSegmentSize(dtoV3.maxSegmentSize())
                        .segmentFilenamePrefix(dtoV3.segmentFilenamePrefix())
                        .segmentCompressionType(CompressionType.valueOf(dtoV3.segmentCompressionType()))
                        .metadataFilename(dtoV3.metadataFilename())
                        .histogramBucketSize(dtoV3.histogramBucketSize())
                        .restoreIndexBatchSize(dtoV3.restoreIndexBatchSize())
                        .addExcludedStreams(dtoV3.excludedStreams())
                        .segmentChecksumType(Checksum.Type.NONE)
                        .build();
            }
            if (dto instanceof ArchiveConfigDTOV4) {
                ArchiveConfigDTOV4 dtoV4 = (ArchiveConfigDTOV4) dto;
                // V4 maps every property of this type, so nothing here is left at a builder
                // default.
                return ArchiveConfig.builder()
                        .archivePath(dtoV4.archivePath())
                        .maxSegmentSize(dtoV4.maxSegmentSize())
                        .segmentFilenamePrefix(dtoV4.segmentFilenamePrefix())
                        .segmentCompressionType(CompressionType.valueOf(dtoV4.segmentCompressionType()))
                        .metadataFilename(dtoV4.metadataFilename())
                        .histogramBucketSize(dtoV4.histogramBucketSize())
                        .restoreIndexBatchSize(dtoV4.restoreIndexBatchSize())
                        .addExcludedStreams(dtoV4.excludedStreams())
                        .segmentChecksumType(Checksum.Type.valueOf(dtoV4.segmentChecksumType()))
                        .backendId(dtoV4.backendId())
                        .failureThreshold(dtoV4.failureThreshold())
                        .retentionTime(dtoV4.retentionTime())
                        .restrictToLeader(dtoV4.restrictToLeader())
                        .build();
            }

            throw new IllegalArgumentException("Unknown archive config type: " + dto.toString());
        }

        @Override
        public ArchiveConfigDTO toDto(ArchiveConfig config) {
            // Always writes V4. Enums are stored through toString() and read back with valueOf()
            // in fromDto, so the round trip holds as long as toString() returns the constant name.
            return ArchiveConfigDTOV4.builder()
                    .archivePath(config.archivePath())
                    .maxSegmentSize(config.maxSegmentSize())
                    .segmentFilenamePrefix(config.segmentFilenamePrefix())
                    .segmentCompressionType(config.segmentCompressionType().toString())
                    .metadataFilename(config.metadataFilename())
                    .histogramBucketSize(config.histogramBucketSize())
                    .restoreIndexBatchSize(config.restoreIndexBatchSize())
                    .addExcludedStreams(config.excludedStreams())
                    .segmentChecksumType(config.segmentChecksumType().toString())
                    .backendId(config.backendId())
                    .failureThreshold(config.failureThreshold())
                    .retentionTime(config.retentionTime())
                    .restrictToLeader(config.restrictToLeader())
                    .build();
        }

        @Override
        public Class<ArchiveConfigDTO> dtoClass() {
            // Returns the shared base type rather than a single version.
            return ArchiveConfigDTO.class;
        }
    }
}
