package org.zennoren.plugins.archive.segment;

import java.io.IOException;

import org.zennoren.plugins.archive.indexer.IndexDocument;

/**
 * Writes index documents into archive segment files.
 */
public interface ArchiveSegmentWriter {
    void write(IndexDocument document) throws IOException;

    /** Finishes the open segment. */
    void close() throws IOException;
}
