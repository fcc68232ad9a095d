/*
 * Opens segment files lazily on the first write. Each segment's stream is chained as file,
 * checksum wrapper from the config, optional gzip, and then a byte counter. The counter is
 * outermost, so it measures uncompressed JSON. Each write appends one JSON line and counts the
 * document. Once the byte count reaches the limit, close finishes the file, records its size and
 * hands its metadata to the hook; the next write opens the following number. The caller must call
 * close to finish the last segment, which may be below the limit.
 */
package org.zennoren.plugins.archive.segment.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.CountingOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.indexer.IndexDocument;
import org.zennoren.plugins.archive.segment.ArchiveSegmentWriter;
import org.zennoren.plugins.archive.segment.PostSegmentHook;
import org.zennoren.plugins.archive.segment.SegmentMetadataCollector;
import org.zennoren.plugins.archive.segment.compression.CompressionType;

/**
 * Writes documents as JSON lines into numbered segment files in a directory
 * ("archive-segment-0.gz", ...). A new segment starts once the uncompressed size reaches the
 * configured maximum; the checksum covers the file as stored.
 */
public class JsonSegmentWriter implements ArchiveSegmentWriter {
    private final Path directory;
    private final ArchiveConfig config;
    private final SegmentMetadataCollector collector;
    private final ObjectMapper objectMapper;
    private final PostSegmentHook postSegmentHook;
    /**
     * Incremented each time a segment opens and never reset by close, so names stay distinct
     * within one writer.
     */
    private int segmentNumber = 0;
    private SegmentMetadataCollector.Metadata segment;
    /**
     * The same stream as out while a segment is open, kept with its own type so the uncompressed
     * byte count can be read.
     */
    private CountingOutputStream counting;
    private OutputStream out;

    public JsonSegmentWriter(Path directory, ArchiveConfig config, SegmentMetadataCollector collector,
                             ObjectMapper objectMapper, PostSegmentHook postSegmentHook) throws IOException {
        // createDirectories returns the path and does nothing if the directory already exists.
        this.directory = Files.createDirectories(directory);
        this.config = config;
        this.collector = collector;
        this.objectMapper = objectMapper;
        this.postSegmentHook = postSegmentHook;
    }

    @Override
    public void write(IndexDocument document) throws IOException {
        if (out == null) {
            openSegment();
        }
        out.write(objectMapper.writeValueAsBytes(document));
        out.write('\n');
        segment.getDocumentCounter().inc();
        // Checked after the write, so a segment may exceed the limit by up to one document.
        // Example: limit 1000 with 990 bytes written, then a 50-byte line, gives 1040 and closes
        // the segment.
        if (counting.getCount() >= config.maxSegmentSize()) {
            close();
        }
    }

    @Override
    public void close() throws IOException {
        // With no open segment, a repeated close, or a close with no writes, does nothing and
        // calls no hook.
        if (out == null) {
            return;
        }
        // Closing the outer stream finishes gzip and closes the whole chain down to the file
        // before the hook sees the metadata.
        out.close();
        segment.setUncompressedSize(counting.getCount());
        final SegmentMetadataCollector.Metadata finished = segment;
        // Fields are cleared before the hook runs, so the next write opens a new segment even if
        // the hook throws.
        out = null;
        segment = null;
        postSegmentHook.accept(finished);
    }

    private void openSegment() throws IOException {
        final String suffix = config.segmentCompressionType() == CompressionType.GZIP ? ".gz" : "";
        // Example: prefix "archive-segment" with GZIP gives archive-segment-0.gz, then
        // archive-segment-1.gz; Locale.ROOT keeps the digits ASCII.
        final String name = String.format(Locale.ROOT, "%s-%d%s", config.segmentFilenamePrefix(), segmentNumber++, suffix);
        segment = collector.getSegment(name);
        final OutputStream file = config.segmentChecksumType().wrapStream(Files.newOutputStream(directory.resolve(name)), segment);
        counting = new CountingOutputStream(config.segmentCompressionType() == CompressionType.GZIP ? new GZIPOutputStream(file) : file);
        out = counting;
    }
}
