/*
 * Writes archive metadata as pretty-printed JSON after creating any missing parent directories.
 */
package org.zennoren.plugins.archive.metadata.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;

public final class JsonMetadataWriter {
    private JsonMetadataWriter() {
    }

    public static void write(Path file, IndexArchiveMetadata metadata, ObjectMapper objectMapper) throws IOException {
        Files.createDirectories(file.getParent());
        // Files.write with no open options creates the file, or truncates and overwrites an
        // existing one.
        Files.write(file, objectMapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(metadata));
    }
}
