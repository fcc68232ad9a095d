/*
 * Parses a raw JSON byte array into a generic string-keyed map with the injected Jackson
 * ObjectMapper. Parse failures come back as the unchecked installation exception instead of a
 * checked IOException.
 */
package org.zennoren.plugins.illuminate.installation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BundleElasticsearchFileContentReader {

    /**
     * The anonymous subclass keeps the generic Map<String, Object> type at runtime, so Jackson
     * builds nested maps and lists without a concrete target class.
     */
    private final TypeReference<Map<String, Object>> ES_CONTENT_TYPE_REFERENCE = new TypeReference<Map<String, Object>>() {
    };

    private final ObjectMapper objectMapper;

    @Inject
    public BundleElasticsearchFileContentReader(final ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * reads the given source into a map
     *
     * @param source input source
     * @return a map representing the json input
     */
    public Map<String, Object> read(final byte[] source) {
        try {
            return objectMapper.readValue(source, ES_CONTENT_TYPE_REFERENCE);
        } catch (IOException e) {
            // The Jackson error is kept as the cause.
            throw BundleInstallationException.cannotParseElasticSearchJson(e);
        }
    }
}
