/*
 * Describes one segment file of an archive. The Builder collects the fields one at a time. At
 * build, it splits the Checksum object into a checksum string and a checksum type, and those two
 * values are what the record stores.
 */
package org.zennoren.plugins.archive.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.zennoren.plugins.archive.segment.checksum.Checksum;
import org.zennoren.plugins.archive.segment.compression.CompressionType;

/**
 * One segment file of an archive: its path relative to the archive directory, stored and raw size,
 * compression and checksum.
 */
public record IndexArchiveSegment(@JsonProperty("path") String path,
                                  @JsonProperty("size") long size,
                                  @JsonProperty("raw_size") long rawSize,
                                  @JsonProperty("compression_type") CompressionType compressionType,
                                  @JsonProperty("checksum") String checksum,
                                  @JsonProperty("checksum_type") Checksum.Type checksumType) {
    @JsonCreator
    public IndexArchiveSegment {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Fields that are never set stay null or 0 in the built segment.
         */
        private String path;
        private long size;
        private long rawSize;
        private CompressionType compressionType;
        /**
         * Starts from Checksum.nullChecksum(), so a segment built without a checksum call still
         * gets a value and type from that object.
         */
        private Checksum checksum = Checksum.nullChecksum();

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder size(long size) {
            this.size = size;
            return this;
        }

        public Builder rawSize(long rawSize) {
            this.rawSize = rawSize;
            return this;
        }

        public Builder compressionType(CompressionType compressionType) {
            this.compressionType = compressionType;
            return this;
        }

        /**
         * Passing null here makes build throw NullPointerException, because build calls methods on
         * the stored checksum.
         */
        public Builder checksum(Checksum checksum) {
            this.checksum = checksum;
            return this;
        }

        public IndexArchiveSegment build() {
            // Reads the builder's current values on every call, so repeated builds after changing
            // a field yield separate records.
            return new IndexArchiveSegment(path, size, rawSize, compressionType, checksum.checksum(), checksum.type());
        }
    }
}
