/*
 * Wraps one segment's input stream, adding gzip decompression when the config says GZIP, and reads
 * it as UTF-8 lines. The iterator reads one line ahead, so hasNext only checks for null. next
 * returns the buffered line parsed into an IndexDocument and then reads the following line. Read
 * and parse failures surface as UncheckedIOException naming the path, because Iterator methods
 * cannot throw checked exceptions.
 */
package org.zennoren.plugins.archive.segment.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.zip.GZIPInputStream;

import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.indexer.IndexDocument;
import org.zennoren.plugins.archive.segment.compression.CompressionType;

/**
 * Reads the JSON lines of one segment, decompressed as the config says. A blank line reads as an
 * empty value.
 */
public class JsonGzipSegmentReader implements AutoCloseable, Iterable<Optional<IndexDocument>> {
    private final Path path;
    private final BufferedReader reader;
    private final ObjectMapper objectMapper;

    public JsonGzipSegmentReader(Path path, InputStream inputStream, ArchiveConfig config, ObjectMapper objectMapper) throws IOException {
        this.path = path;
        this.objectMapper = objectMapper;
        // The stream's format is not detected, so the config must name the same compression the
        // segment was written with.
        final InputStream in = config.segmentCompressionType() == CompressionType.GZIP ? new GZIPInputStream(inputStream) : inputStream;
        this.reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    @Override
    public Iterator<Optional<IndexDocument>> iterator() {
        return new Iterator<>() {
            // Reads ahead when the iterator is created, so an empty segment makes hasNext false at
            // once. Every iterator shares the one reader, so a second iterator continues where the
            // first stopped.
            private String next = readLine();

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public Optional<IndexDocument> next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                final String line = next;
                // Advances before parsing, so a line that fails to parse has already been
                // consumed.
                next = readLine();
                // Blank or whitespace-only lines, such as an empty line between documents, give
                // Optional.empty instead of a parse error.
                if (line.isBlank()) {
                    return Optional.empty();
                }
                try {
                    return Optional.of(objectMapper.readValue(line, IndexDocument.class));
                } catch (IOException e) {
                    throw new UncheckedIOException("Invalid document in segment " + path, e);
                }
            }
        };
    }

    private String readLine() {
        try {
            return reader.readLine();
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't read segment " + path, e);
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the reader closes the decompressor and the caller's input stream beneath it.
        reader.close();
    }
}
