package org.zennoren.plugins.archive.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The mapper for archive files (segments and metadata): the host's mapper settings, with its own
 * copy so archive files are not affected by later changes to the shared one.
 */
public class ArchiveObjectMapperProvider implements Provider<ObjectMapper> {
    private final ObjectMapper objectMapper;

    @Inject
    public ArchiveObjectMapperProvider(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper.copy();
    }

    @Override
    public ObjectMapper get() {
        return objectMapper;
    }
}
