/*
 * Parses bundle metadata through a copy of the injected ObjectMapper fitted with a TOML factory,
 * so host settings apply while the injected mapper itself stays unchanged.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.toml.TomlFactory;

import javax.inject.Inject;
import javax.inject.Singleton;
import java.io.IOException;
import java.io.InputStream;

/** Parses a bundle's {@code bundle.toml}. */
@Singleton
public class BundleMetadataReader {
    private final ObjectMapper tomlMapper;

    @Inject
    public BundleMetadataReader(ObjectMapper objectMapper) {
        this.tomlMapper = objectMapper.copyWith(new TomlFactory());
    }

    public BundleMetadata parse(InputStream inputStream) {
        try {
            return tomlMapper.readValue(inputStream, BundleMetadata.class);
        } catch (IOException e) {
            // Jackson's parse and mapping errors are IOExceptions, so they too surface as the
            // unchecked BundleContentException.
            throw new BundleContentException("Invalid bundle metadata: " + e.getMessage(), e);
        }
    }
}
