/*
 * Supplies the concrete, immutable ArchiveConfigDTOV1: seven final fields filled only through the
 * private constructor, which the nested Builder calls from autoBuild(). The Builder null-checks
 * the four String properties in their setters. It tracks the three primitive properties in the
 * set$0 bitmask, because a long or int cannot show by itself whether it was ever assigned.
 * autoBuild() checks both and lists every missing name in one exception. The accessor
 * @JsonProperty names match the abstract class's keys, and equals, hashCode and toString cover all
 * seven fields.
 */
package org.zennoren.plugins.archive.config.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_ArchiveConfigDTOV1 extends ArchiveConfigDTOV1 {
    private final String v;
    private final String archivePath;
    private final long maxSegmentSize;
    private final String segmentFilenamePrefix;
    private final String metadataFilename;
    private final long sourceHistogramBucketSize;
    private final int restoreIndexBatchSize;

    /**
     * Receives values already checked by Builder.autoBuild(), so it does no checks of its own, and
     * the String fields are never null afterwards.
     */
    private AutoValue_ArchiveConfigDTOV1(final String v, final String archivePath, final long maxSegmentSize,
            final String segmentFilenamePrefix, final String metadataFilename, final long sourceHistogramBucketSize,
            final int restoreIndexBatchSize) {
        this.v = v;
        this.archivePath = archivePath;
        this.maxSegmentSize = maxSegmentSize;
        this.segmentFilenamePrefix = segmentFilenamePrefix;
        this.metadataFilename = metadataFilename;
        this.sourceHistogramBucketSize = sourceHistogramBucketSize;
        this.restoreIndexBatchSize = restoreIndexBatchSize;
    }

    @Override
    @JsonProperty("v")
    public String v() {
        return this.v;
    }

    @Override
    @JsonProperty("archive_path")
    public String archivePath() {
        return this.archivePath;
    }

    @Override
    @JsonProperty("max_segment_size")
    public long maxSegmentSize() {
        return this.maxSegmentSize;
    }

    @Override
    @JsonProperty("segment_filename_prefix")
    public String segmentFilenamePrefix() {
        return this.segmentFilenamePrefix;
    }

    @Override
    @JsonProperty("metadata_filename")
    public String metadataFilename() {
        return this.metadataFilename;
    }

    @Override
    @JsonProperty("source_histogram_bucket_size")
    public long sourceHistogramBucketSize() {
        return this.sourceHistogramBucketSize;
    }

    @Override
    @JsonProperty("restore_index_batch_size")
    public int restoreIndexBatchSize() {
        return this.restoreIndexBatchSize;
    }

    @Override
    public String toString() {
        return "ArchiveConfigDTOV1{"
                + "v=" + this.v
                + ", archivePath=" + this.archivePath
                + ", maxSegmentSize=" + this.maxSegmentSize
                + ", segmentFilenamePrefix=" + this.segmentFilenamePrefix
                + ", metadataFilename=" + this.metadataFilename
                + ", sourceHistogramBucketSize=" + this.sourceHistogramBucketSize
                + ", restoreIndexBatchSize=" + this.restoreIndexBatchSize
                + "}";
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ArchiveConfigDTOV1, not just this class, and reads the other object through
        // its accessors, so a different subclass holding equal values compares equal.
        if (!(o instanceof ArchiveConfigDTOV1)) {
            return false;
        }
        final ArchiveConfigDTOV1 that = (ArchiveConfigDTOV1) o;
        // The String fields can be dereferenced without null checks because the builder refuses to
        // construct an object with a null one; primitives are compared with ==.
        return this.v.equals(that.v())
                && this.archivePath.equals(that.archivePath())
                && this.maxSegmentSize == that.maxSegmentSize()
                && this.segmentFilenamePrefix.equals(that.segmentFilenamePrefix())
                && this.metadataFilename.equals(that.metadataFilename())
                && this.sourceHistogramBucketSize == that.sourceHistogramBucketSize()
                && this.restoreIndexBatchSize == that.restoreIndexBatchSize();
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then
        // XORs in that field's hash, so field order affects the result.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.v.hashCode();
        h$ *= 1000003;
        h$ ^= this.archivePath.hashCode();
        h$ *= 1000003;
        // Folds the 64-bit value into 32 bits by XORing its high and low halves. For example,
        // 4294967297 (0x100000001) has both halves equal to 1, so it contributes 0, the same as a
        // size of 0.
        h$ ^= (int) ((this.maxSegmentSize >>> 32) ^ this.maxSegmentSize);
        h$ *= 1000003;
        h$ ^= this.segmentFilenamePrefix.hashCode();
        h$ *= 1000003;
        h$ ^= this.metadataFilename.hashCode();
        h$ *= 1000003;
        h$ ^= (int) ((this.sourceHistogramBucketSize >>> 32) ^ this.sourceHistogramBucketSize);
        h$ *= 1000003;
        h$ ^= this.restoreIndexBatchSize;
        return h$;
    }

    static final class Builder extends ArchiveConfigDTOV1.Builder {
        private String v;
        private String archivePath;
        private long maxSegmentSize;
        private String segmentFilenamePrefix;
        private String metadataFilename;
        private long sourceHistogramBucketSize;
        private int restoreIndexBatchSize;
        /**
         * Bit 1 marks maxSegmentSize, bit 2 sourceHistogramBucketSize and bit 4
         * restoreIndexBatchSize; 7 means all three were set, even if one was set to 0.
         */
        private byte set$0;

        Builder() {
        }

        @Override
        public ArchiveConfigDTOV1.Builder v(final String v) {
            // Rejects null at the call rather than at build time, so the exception points at the
            // setter that received it.
            if (v == null) {
                throw new NullPointerException("Null v");
            }
            this.v = v;
            return this;
        }

        @Override
        public ArchiveConfigDTOV1.Builder archivePath(final String archivePath) {
            if (archivePath == null) {
                throw new NullPointerException("Null archivePath");
            }
            this.archivePath = archivePath;
            return this;
        }

        @Override
        public ArchiveConfigDTOV1.Builder maxSegmentSize(final long maxSegmentSize) {
            this.maxSegmentSize = maxSegmentSize;
            // Recording the bit is what lets a deliberate 0 count as set, since the untouched
            // field default would look identical.
            this.set$0 |= (byte) 1;
            return this;
        }

        @Override
        public ArchiveConfigDTOV1.Builder segmentFilenamePrefix(final String segmentFilenamePrefix) {
            if (segmentFilenamePrefix == null) {
                throw new NullPointerException("Null segmentFilenamePrefix");
            }
            this.segmentFilenamePrefix = segmentFilenamePrefix;
            return this;
        }

        @Override
        public ArchiveConfigDTOV1.Builder metadataFilename(final String metadataFilename) {
            if (metadataFilename == null) {
                throw new NullPointerException("Null metadataFilename");
            }
            this.metadataFilename = metadataFilename;
            return this;
        }

        @Override
        public ArchiveConfigDTOV1.Builder sourceHistogramBucketSize(final long sourceHistogramBucketSize) {
            this.sourceHistogramBucketSize = sourceHistogramBucketSize;
            this.set$0 |= (byte) 2;
            return this;
        }

        @Override
        public ArchiveConfigDTOV1.Builder restoreIndexBatchSize(final int restoreIndexBatchSize) {
            this.restoreIndexBatchSize = restoreIndexBatchSize;
            this.set$0 |= (byte) 4;
            return this;
        }

        @Override
        ArchiveConfigDTOV1 autoBuild() {
            // When all three bits are set and no String is null, the error reporting below is
            // skipped.
            if (this.set$0 != 7 || this.v == null || this.archivePath == null
                    || this.segmentFilenamePrefix == null || this.metadataFilename == null) {
                // Checks every property instead of stopping at the first gap, so one exception
                // names all of them. For example, with only maxSegmentSize and
                // restoreIndexBatchSize set, set$0 is 5. Through build(), the message then reads
                // "Missing required properties: archivePath segmentFilenamePrefix metadataFilename
                // sourceHistogramBucketSize".
                final StringBuilder missing = new StringBuilder();
                if (this.v == null) {
                    missing.append(" v");
                }
                if (this.archivePath == null) {
                    missing.append(" archivePath");
                }
                if ((this.set$0 & 1) == 0) {
                    missing.append(" maxSegmentSize");
                }
                if (this.segmentFilenamePrefix == null) {
                    missing.append(" segmentFilenamePrefix");
                }
                if (this.metadataFilename == null) {
                    missing.append(" metadataFilename");
                }
                if ((this.set$0 & 2) == 0) {
                    missing.append(" sourceHistogramBucketSize");
                }
                if ((this.set$0 & 4) == 0) {
                    missing.append(" restoreIndexBatchSize");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_ArchiveConfigDTOV1(this.v, this.archivePath, this.maxSegmentSize,
                    this.segmentFilenamePrefix, this.metadataFilename, this.sourceHistogramBucketSize,
                    this.restoreIndexBatchSize);
        }
    }
}
