/*
 * Holds an immutable archive configuration of fourteen properties and builds it through a nested
 * Builder that checks every required value before constructing. Builder setters reject null object
 * values at once and record each primitive property in a bitmask, because a primitive field cannot
 * show whether it was ever assigned. autoBuild then either constructs the value or throws an
 * exception listing every missing property. The finished object exposes its values through
 * accessors whose Jackson annotations set the snake_case JSON keys, and it implements value-based
 * equals, hashCode and toString over all fields.
 */
package org.zennoren.plugins.archive.config.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

/**
 * Being final, no subclass can add state that the equals and hashCode below would ignore.
 */
final class AutoValue_ArchiveConfigDTOV4 extends ArchiveConfigDTOV4 {

    /**
     * All fields are final and set once by the constructor. The object-typed ones are never null
     * in instances built here, because the builder refuses null and autoBuild checks them again.
     */
    private final String v;
    private final String archivePath;
    private final long maxSegmentSize;
    private final String segmentFilenamePrefix;
    private final String segmentCompressionType;
    private final String metadataFilename;
    private final long histogramBucketSize;
    private final int restoreIndexBatchSize;
    /**
     * Empty rather than null when no streams were added through the builder.
     */
    private final ImmutableSet<String> excludedStreams;
    private final String segmentChecksumType;
    private final String backendId;
    private final int failureThreshold;
    private final int retentionTime;
    private final boolean restrictToLeader;

    /**
     * Private and does no validation of its own; within this file only Builder.autoBuild calls it,
     * after every check has passed.
     */
    private AutoValue_ArchiveConfigDTOV4(
            String v,
            String archivePath,
            long maxSegmentSize,
            String segmentFilenamePrefix,
            String segmentCompressionType,
            String metadataFilename,
            long histogramBucketSize,
            int restoreIndexBatchSize,
            ImmutableSet<String> excludedStreams,
            String segmentChecksumType,
            String backendId,
            int failureThreshold,
            int retentionTime,
            boolean restrictToLeader) {
        this.v = v;
        this.archivePath = archivePath;
        this.maxSegmentSize = maxSegmentSize;
        this.segmentFilenamePrefix = segmentFilenamePrefix;
        this.segmentCompressionType = segmentCompressionType;
        this.metadataFilename = metadataFilename;
        this.histogramBucketSize = histogramBucketSize;
        this.restoreIndexBatchSize = restoreIndexBatchSize;
        this.excludedStreams = excludedStreams;
        this.segmentChecksumType = segmentChecksumType;
        this.backendId = backendId;
        this.failureThreshold = failureThreshold;
        this.retentionTime = retentionTime;
        this.restrictToLeader = restrictToLeader;
    }

    @Override
    @JsonProperty("v")
    public String v() {
        return v;
    }

    @Override
    @JsonProperty("archive_path")
    public String archivePath() {
        return archivePath;
    }

    @Override
    @JsonProperty("max_segment_size")
    public long maxSegmentSize() {
        return maxSegmentSize;
    }

    @Override
    @JsonProperty("segment_filename_prefix")
    public String segmentFilenamePrefix() {
        return segmentFilenamePrefix;
    }

    @Override
    @JsonProperty("segment_compression_type")
    public String segmentCompressionType() {
        return segmentCompressionType;
    }

    @Override
    @JsonProperty("metadata_filename")
    public String metadataFilename() {
        return metadataFilename;
    }

    @Override
    @JsonProperty("histogram_bucket_size")
    public long histogramBucketSize() {
        return histogramBucketSize;
    }

    @Override
    @JsonProperty("restore_index_batch_size")
    public int restoreIndexBatchSize() {
        return restoreIndexBatchSize;
    }

    @Override
    @JsonProperty("excluded_streams")
    public ImmutableSet<String> excludedStreams() {
        return excludedStreams;
    }

    @Override
    @JsonProperty("segment_checksum_type")
    public String segmentChecksumType() {
        return segmentChecksumType;
    }

    @Override
    @JsonProperty("backend_id")
    public String backendId() {
        return backendId;
    }

    /**
     * The JSON key "archive_failure_threshold" does not follow the accessor name, so renaming
     * either one changes how this property is written and read.
     */
    @Override
    @JsonProperty("archive_failure_threshold")
    public int failureThreshold() {
        return failureThreshold;
    }

    @Override
    @JsonProperty("retention_time")
    public int retentionTime() {
        return retentionTime;
    }

    @Override
    @JsonProperty("restrict_to_leader")
    public boolean restrictToLeader() {
        return restrictToLeader;
    }

    /**
     * Prints every field, including excludedStreams through the set's own toString, in declaration
     * order.
     */
    @Override
    public String toString() {
        return "ArchiveConfigDTOV4{"
                + "v=" + v + ", "
                + "archivePath=" + archivePath + ", "
                + "maxSegmentSize=" + maxSegmentSize + ", "
                + "segmentFilenamePrefix=" + segmentFilenamePrefix + ", "
                + "segmentCompressionType=" + segmentCompressionType + ", "
                + "metadataFilename=" + metadataFilename + ", "
                + "histogramBucketSize=" + histogramBucketSize + ", "
                + "restoreIndexBatchSize=" + restoreIndexBatchSize + ", "
                + "excludedStreams=" + excludedStreams + ", "
                + "segmentChecksumType=" + segmentChecksumType + ", "
                + "backendId=" + backendId + ", "
                + "failureThreshold=" + failureThreshold + ", "
                + "retentionTime=" + retentionTime + ", "
                + "restrictToLeader=" + restrictToLeader
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Matches any ArchiveConfigDTOV4 and reads the other side through its accessors, so
        // another implementation with the same values compares equal. Object fields use equals
        // with no null guard, which relies on the builder's non-null rule; primitives use ==.
        if (o instanceof ArchiveConfigDTOV4 that) {
            return this.v.equals(that.v())
                    && this.archivePath.equals(that.archivePath())
                    && this.maxSegmentSize == that.maxSegmentSize()
                    && this.segmentFilenamePrefix.equals(that.segmentFilenamePrefix())
                    && this.segmentCompressionType.equals(that.segmentCompressionType())
                    && this.metadataFilename.equals(that.metadataFilename())
                    && this.histogramBucketSize == that.histogramBucketSize()
                    && this.restoreIndexBatchSize == that.restoreIndexBatchSize()
                    && this.excludedStreams.equals(that.excludedStreams())
                    && this.segmentChecksumType.equals(that.segmentChecksumType())
                    && this.backendId.equals(that.backendId())
                    && this.failureThreshold == that.failureThreshold()
                    && this.retentionTime == that.retentionTime()
                    && this.restrictToLeader == that.restrictToLeader();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in
        // that field's hash. Any new field has to be added both here and in equals, or equal
        // objects could hash differently.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= v.hashCode();
        h$ *= 1000003;
        h$ ^= archivePath.hashCode();
        h$ *= 1000003;
        // Folds the long into an int the same way Long.hashCode does. For example, 2^32 + 5 gives
        // a high word of 1 and a low word of 5, and 1 XOR 5 = 4.
        h$ ^= (int) ((maxSegmentSize >>> 32) ^ maxSegmentSize);
        h$ *= 1000003;
        h$ ^= segmentFilenamePrefix.hashCode();
        h$ *= 1000003;
        h$ ^= segmentCompressionType.hashCode();
        h$ *= 1000003;
        h$ ^= metadataFilename.hashCode();
        h$ *= 1000003;
        h$ ^= (int) ((histogramBucketSize >>> 32) ^ histogramBucketSize);
        h$ *= 1000003;
        h$ ^= restoreIndexBatchSize;
        h$ *= 1000003;
        h$ ^= excludedStreams.hashCode();
        h$ *= 1000003;
        h$ ^= segmentChecksumType.hashCode();
        h$ *= 1000003;
        h$ ^= backendId.hashCode();
        h$ *= 1000003;
        h$ ^= failureThreshold;
        h$ *= 1000003;
        h$ ^= retentionTime;
        h$ *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        h$ ^= restrictToLeader ? 1231 : 1237;
        return h$;
    }

    /**
     * A mutable, single-threaded collector of property values. A setter can be called again to
     * overwrite a value, and nothing becomes immutable until autoBuild.
     */
    static final class Builder extends ArchiveConfigDTOV4.Builder {
        private String v;
        private String archivePath;
        private long maxSegmentSize;
        private String segmentFilenamePrefix;
        private String segmentCompressionType;
        private String metadataFilename;
        private long histogramBucketSize;
        private int restoreIndexBatchSize;
        /**
         * Created lazily on the first excludedStreamsBuilder() call. While it stays null,
         * autoBuild falls back to an empty set.
         */
        private ImmutableSet.Builder<String> excludedStreamsBuilder;
        /**
         * Filled only inside autoBuild, from the lazy builder or from the empty-set default.
         */
        private ImmutableSet<String> excludedStreams;
        private String segmentChecksumType;
        private String backendId;
        private int failureThreshold;
        private int retentionTime;
        private boolean restrictToLeader;
        /**
         * Bitmask of the primitive properties that have been set: 1 maxSegmentSize, 2
         * histogramBucketSize, 4 restoreIndexBatchSize, 8 failureThreshold, 16 retentionTime, 32
         * restrictToLeader. It is needed because a default of 0 or false cannot be told apart from
         * an explicit 0 or false.
         */
        private byte set$0;

        @Override
        public ArchiveConfigDTOV4.Builder v(String v) {
            // Rejecting null here makes the exception point at the caller that passed it, not at a
            // later build.
            if (v == null) {
                throw new NullPointerException("Null v");
            }
            this.v = v;
            return this;
        }

        @Override
        public ArchiveConfigDTOV4.Builder archivePath(String archivePath) {
            if (archivePath == null) {
                throw new NullPointerException("Null archivePath");
            }
            this.archivePath = archivePath;
            return this;
        }

        @Override
        public ArchiveConfigDTOV4.Builder maxSegmentSize(long maxSegmentSize) {
            // Any long is accepted, including zero and negative values; no range is checked.
            this.maxSegmentSize = maxSegmentSize;
            // Marks maxSegmentSize as set, even when the value is 0.
            set$0 |= (byte) 1;
            return this;
        }

        @Override
        public ArchiveConfigDTOV4.Builder segmentFilenamePrefix(String segmentFilenamePrefix) {
            if (segmentFilenamePrefix == null) {
                throw new NullPointerException("Null segmentFilenamePrefix");
            }
            this.segmentFilenamePrefix = segmentFilenamePrefix;
            return this;
        }

        @Override
        public ArchiveConfigDTOV4.Builder segmentCompressionType(String segmentCompressionType) {
            if (segmentCompressionType == null) {
                throw new NullPointerException("Null segmentCompressionType");
            }
            this.segmentCompressionType = segmentCompressionType;
            return this;
        }

        @Override
        public ArchiveConfigDTOV4.Builder metadataFilename(String metadataFilename) {
            if (metadataFilename == null) {
                throw new NullPointerException("Null metadataFilename");
            }
            this.metadataFilename = metadataFilename;
            return this;
        }

        @Override
        public ArchiveConfigDTOV4.Builder histogramBucketSize(long histogramBucketSize) {
            this.histogramBucketSize = histogramBucketSize;
            set$0 |= (byte) 2;
            return this;
        }

        @Override
        public ArchiveConfigDTOV4.Builder restoreIndexBatchSize(int restoreIndexBatchSize) {
            this.restoreIndexBatchSize = restoreIndexBatchSize;
            set$0 |= (byte) 4;
            return this;
        }

        @Override
        ImmutableSet.Builder<String> excludedStreamsBuilder() {
            // Hands back the same ImmutableSet.Builder on every call, so callers can add streams
            // across several calls. Duplicates collapse when the set is built.
            if (excludedStreamsBuilder == null) {
                excludedStreamsBuilder = ImmutableSet.builder();
            }
            return excludedStreamsBuilder;
        }

        @Override
        public ArchiveConfigDTOV4.Builder segmentChecksumType(String segmentChecksumType) {
            if (segmentChecksumType == null) {
                throw new NullPointerException("Null segmentChecksumType");
            }
            this.segmentChecksumType = segmentChecksumType;
            return this;
        }

        @Override
        public ArchiveConfigDTOV4.Builder backendId(String backendId) {
            if (backendId == null) {
                throw new NullPointerException("Null backendId");
            }
            this.backendId = backendId;
            return this;
        }

        @Override
        public ArchiveConfigDTOV4.Builder failureThreshold(int failureThreshold) {
            this.failureThreshold = failureThreshold;
            set$0 |= (byte) 8;
            return this;
        }

        @Override
        public ArchiveConfigDTOV4.Builder retentionTime(int retentionTime) {
            this.retentionTime = retentionTime;
            set$0 |= (byte) 16;
            return this;
        }

        @Override
        public ArchiveConfigDTOV4.Builder restrictToLeader(boolean restrictToLeader) {
            this.restrictToLeader = restrictToLeader;
            set$0 |= (byte) 32;
            return this;
        }

        @Override
        ArchiveConfigDTOV4 autoBuild() {
            // A builder that was requested always wins, even if nothing was added to it, and then
            // yields an empty set. Without one, the property defaults to an empty set, so
            // excludedStreams is never reported as missing.
            if (excludedStreamsBuilder != null) {
                excludedStreams = excludedStreamsBuilder.build();
            } else if (excludedStreams == null) {
                excludedStreams = ImmutableSet.of();
            }
            // 63 is 1+2+4+8+16+32, so this holds only when all six primitive setters have been
            // called at least once. The seven String properties are checked for null separately.
            if (set$0 == (byte) 63
                    && v != null
                    && archivePath != null
                    && segmentFilenamePrefix != null
                    && segmentCompressionType != null
                    && metadataFilename != null
                    && segmentChecksumType != null
                    && backendId != null) {
                return new AutoValue_ArchiveConfigDTOV4(
                        this.v,
                        this.archivePath,
                        this.maxSegmentSize,
                        this.segmentFilenamePrefix,
                        this.segmentCompressionType,
                        this.metadataFilename,
                        this.histogramBucketSize,
                        this.restoreIndexBatchSize,
                        this.excludedStreams,
                        this.segmentChecksumType,
                        this.backendId,
                        this.failureThreshold,
                        this.retentionTime,
                        this.restrictToLeader);
            }
            // Collects the name of each unset property, each with a leading space. For example, if
            // only backendId and retentionTime were never set, the message is "Missing required
            // properties: backendId retentionTime".
            StringBuilder missing = new StringBuilder();
            if (v == null) {
                missing.append(" v");
            }
            if (archivePath == null) {
                missing.append(" archivePath");
            }
            // Tests the same bits that the setters OR into set$0; for example, a mask of 62 lacks
            // bit 1, so maxSegmentSize is reported.
            if ((set$0 & 1) == 0) {
                missing.append(" maxSegmentSize");
            }
            if (segmentFilenamePrefix == null) {
                missing.append(" segmentFilenamePrefix");
            }
            if (segmentCompressionType == null) {
                missing.append(" segmentCompressionType");
            }
            if (metadataFilename == null) {
                missing.append(" metadataFilename");
            }
            if ((set$0 & 2) == 0) {
                missing.append(" histogramBucketSize");
            }
            if ((set$0 & 4) == 0) {
                missing.append(" restoreIndexBatchSize");
            }
            if (segmentChecksumType == null) {
                missing.append(" segmentChecksumType");
            }
            if (backendId == null) {
                missing.append(" backendId");
            }
            if ((set$0 & 8) == 0) {
                missing.append(" failureThreshold");
            }
            if ((set$0 & 16) == 0) {
                missing.append(" retentionTime");
            }
            if ((set$0 & 32) == 0) {
                missing.append(" restrictToLeader");
            }
            // Reached only when at least one required property is unset, so the list of missing
            // names is never empty here.
            throw new IllegalStateException("Missing required properties:" + missing);
        }
    }

}
