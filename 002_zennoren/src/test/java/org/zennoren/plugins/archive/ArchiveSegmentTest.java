/*
 * Writes three small documents through JsonSegmentWriter with a 150-byte segment limit and checks
 * that they split into two gzip segments. It then checks that the collector's CRC32 hash for a
 * segment matches the stored file's bytes and that JsonGzipSegmentReader reads the documents back
 * in order. A second test covers how OutputTemplate expands and rejects path variables.
 */
package org.zennoren.plugins.archive;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.hash.Hashing;
import com.google.common.primitives.Bytes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.archive.backends.OutputTemplate;
import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.indexer.IndexDocument;
import org.zennoren.plugins.archive.segment.SegmentMetadataCollector;
import org.zennoren.plugins.archive.segment.checksum.Checksum;
import org.zennoren.plugins.archive.segment.json.JsonGzipSegmentReader;
import org.zennoren.plugins.archive.segment.json.JsonSegmentWriter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Archive files: segments split at the size limit, carry the stored file's checksum and read back; path templates. */
class ArchiveSegmentTest {
    @Test
    void segmentsRotateAtTheSizeLimitAndReadBackWithTheirChecksum() throws Exception {
        final Path dir = Files.createTempDirectory("segments");
        // A limit of 150 lets the first two documents share one segment, and the third starts a
        // second segment.
        final ArchiveConfig config = ArchiveConfig.builder().archivePath("/unused").maxSegmentSize(150)
                .segmentChecksumType(Checksum.Type.CRC32).build();
        final SegmentMetadataCollector collector = new SegmentMetadataCollector();
        final List<String> finished = new ArrayList<>();
        // The callback fires as each segment is finished, so the list records the finish order.
        final JsonSegmentWriter writer = new JsonSegmentWriter(dir, config, collector, new ObjectMapper(), m -> finished.add(m.getSegmentName()));
        for (int i = 0; i < 3; i++) {
            writer.write(new IndexDocument("graylog_0", "id-" + i, Map.of("message", "a message of some length " + i,
                    "timestamp", "2024-01-01 00:00:0" + i + ".000")));
        }
        // Closing finishes the open segment, which adds "archive-segment-1.gz" to the list.
        writer.close();
        assertEquals(List.of("archive-segment-0.gz", "archive-segment-1.gz"), finished);
        assertEquals(2, collector.getSegment("archive-segment-0.gz").getDocumentCounter().getCount());

        final byte[] stored = Files.readAllBytes(dir.resolve("archive-segment-0.gz"));
        // The hash covers the stored compressed file, not the JSON. Guava gives CRC32 bytes in
        // little-endian order, and reversing them yields the byte order whose hex string the
        // Checksum reports.
        final byte[] crc = Hashing.crc32().hashBytes(stored).asBytes();
        Bytes.reverse(crc);
        assertEquals(com.google.common.hash.HashCode.fromBytes(crc).toString(),
                Checksum.of(collector.getSegment("archive-segment-0.gz").getHash(), Checksum.Type.CRC32).checksum());

        final List<String> ids = new ArrayList<>();
        try (JsonGzipSegmentReader reader = new JsonGzipSegmentReader(dir, Files.newInputStream(dir.resolve("archive-segment-0.gz")),
                config, new ObjectMapper())) {
            // The reader yields Optionals, and orElseThrow fails the test if any entry comes back
            // empty.
            for (Optional<IndexDocument> document : reader) {
                ids.add(document.orElseThrow().id());
            }
        }
        assertEquals(List.of("id-0", "id-1"), ids);
        // A timestamp such as "2024-01-01 00:00:01.000" becomes a message timestamp in UTC.
        assertEquals(new DateTime(2024, 1, 1, 0, 0, 1, DateTimeZone.UTC), new IndexDocument("i", "id", Map.of("message", "m",
                "timestamp", "2024-01-01 00:00:01.000")).toMessage().getTimestamp());
    }

    @Test
    void outputTemplatesExpandKnownVariablesOnly() {
        // Month 3 and day 5 are zero-padded to "03" and "05", and ${archive-id} takes the id
        // passed here.
        final OutputTemplate template = new OutputTemplate("abc", new DateTime(2024, 3, 5, 7, 9, 11, DateTimeZone.UTC));
        assertEquals("/archives/2024/03/05/abc", template.format("/archives/${year}/${month}/${day}/${archive-id}"));
        assertFalse(template.isValid("/archives/${index}/${year}/${foo}"));
        // Only unknown variables are returned, in the order they appear: ${year} is dropped and
        // "index" and "foo" remain.
        assertEquals(List.of("index", "foo"), List.copyOf(template.getInvalidVariables("/archives/${index}/${year}/${foo}")));
        // format refuses unknown variables with an exception rather than leaving them in the path.
        assertThrows(IllegalArgumentException.class, () -> template.format("/archives/${foo}"));
    }
}
