/*
 * Keeps one mutable Metadata record per segment file name in a concurrent map. A writer fetches a
 * segment's record by name, counts documents into it, and later sets its uncompressed size and
 * stored-file hash. Other threads that read the record see the values last written.
 */
package org.zennoren.plugins.archive.segment;

import com.codahale.metrics.Counter;
import com.google.common.hash.HashCode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects per segment file: its document count, its uncompressed size and the checksum of the
 * stored file.
 */
public class SegmentMetadataCollector {
    /**
     * Keyed by segment file name; this class never removes entries, so the map holds every segment
     * ever requested.
     */
    private final Map<String, Metadata> segments = new ConcurrentHashMap<>();

    /** The metadata of the named segment, created on first use. */
    public Metadata getSegment(String segmentName) {
        // computeIfAbsent returns the same record for repeated calls with one name, even across
        // threads, so document counts add up rather than restart.
        return segments.computeIfAbsent(segmentName, Metadata::new);
    }

    public static class Metadata {
        private final String segmentName;
        private final Counter documentCounter = new Counter();
        /**
         * volatile so that a size or hash set by the writing thread is seen by other threads; the
         * hash stays null until set.
         */
        private volatile long uncompressedSize;
        private volatile HashCode hash;

        Metadata(String segmentName) {
            this.segmentName = segmentName;
        }

        public String getSegmentName() {
            return segmentName;
        }

        public Counter getDocumentCounter() {
            return documentCounter;
        }

        public long uncompressedSize() {
            return uncompressedSize;
        }

        public void setUncompressedSize(long uncompressedSize) {
            this.uncompressedSize = uncompressedSize;
        }

        public HashCode getHash() {
            return hash;
        }

        public void setHash(HashCode hash) {
            this.hash = hash;
        }
    }
}
