/*
 * Sits between a segment writer and a Guava hashing stream. Bytes pass through unchanged. Closing
 * closes the chain and stores the finished hash in the segment's metadata.
 */
package org.zennoren.plugins.archive.segment.checksum;

import com.google.common.hash.HashingOutputStream;

import java.io.FilterOutputStream;
import java.io.IOException;

import org.zennoren.plugins.archive.segment.SegmentMetadataCollector;

/**
 * Passes bytes to a hashing stream and, when closed, stores the hash in the segment's metadata.
 */
public class HashCollectingOutputStream extends FilterOutputStream {
    private final HashingOutputStream hashingOutputStream;
    private final SegmentMetadataCollector.Metadata segmentMetadata;

    public HashCollectingOutputStream(HashingOutputStream hashingOutputStream, SegmentMetadataCollector.Metadata segmentMetadata) {
        super(hashingOutputStream);
        this.hashingOutputStream = hashingOutputStream;
        this.segmentMetadata = segmentMetadata;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // FilterOutputStream's own array write forwards one byte at a time; this override passes
        // the whole range in one call.
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        // Closing first flushes every byte into the hash, so the hash read next covers the
        // complete file.
        super.close();
        segmentMetadata.setHash(hashingOutputStream.hash());
    }
}
