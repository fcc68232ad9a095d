/*
 * Reads one archive metadata file into an IndexArchiveMetadata. The shared archive ObjectMapper
 * parses the file into the converter's DTO class, then the converter turns it into the model.
 * Instances are made per file through the assisted-inject Factory, which supplies the path while
 * Guice injects the rest.
 */
package org.zennoren.plugins.archive.metadata.json;

import com.google.inject.assistedinject.Assisted;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.inject.Inject;

import org.zennoren.plugins.archive.json.ArchiveObjectMapperProvider;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;

/**
 * Reads one archive metadata file.
 */
public class JsonMetadataLoader {
    public interface Factory {
        JsonMetadataLoader create(Path metadataFile);
    }

    private final Path metadataFile;
    private final IndexArchiveMetadata.Converter converter;
    private final ArchiveObjectMapperProvider objectMapperProvider;

    @Inject
    public JsonMetadataLoader(@Assisted Path metadataFile, IndexArchiveMetadata.Converter converter,
                              ArchiveObjectMapperProvider objectMapperProvider) {
        this.metadataFile = metadataFile;
        this.converter = converter;
        this.objectMapperProvider = objectMapperProvider;
    }

    public IndexArchiveMetadata load() throws IOException {
        // The stream is closed whether load returns or throws; a missing or unreadable file and
        // malformed JSON all come out as IOException.
        try (InputStream in = Files.newInputStream(metadataFile)) {
            return converter.fromDto(objectMapperProvider.get().readValue(in, converter.dtoClass()));
        }
    }
}
