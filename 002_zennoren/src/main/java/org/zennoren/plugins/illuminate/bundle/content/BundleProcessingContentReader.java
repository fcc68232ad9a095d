package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.toml.TomlFactory;

import javax.inject.Inject;
import javax.inject.Singleton;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a bundle's {@code processing-content.toml}. The host mapper is copied, so the lookup
 * configuration types registered with the host resolve here too.
 */
@Singleton
public class BundleProcessingContentReader {
    private final ObjectMapper tomlMapper;

    @Inject
    public BundleProcessingContentReader(ObjectMapper objectMapper) {
        this.tomlMapper = objectMapper.copyWith(new TomlFactory());
    }

    public BundleProcessingContent parse(InputStream inputStream) {
        try {
            return tomlMapper.readValue(inputStream, BundleProcessingContent.class);
        } catch (IOException e) {
            throw new BundleContentException("Invalid bundle processing content: " + e.getMessage(), e);
        }
    }
}
