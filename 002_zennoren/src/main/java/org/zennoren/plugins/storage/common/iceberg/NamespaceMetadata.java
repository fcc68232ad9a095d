package org.zennoren.plugins.storage.common.iceberg;

import java.util.HashMap;
import java.util.Map;

/**
 * What a table namespace records about its archive: the config id, the archive name and the names
 * of the archived streams by id. Stored as namespace properties.
 */
public record NamespaceMetadata(String archiveConfigId, String archiveName, Map<String, String> streamNamesByIdMap) {
    static final String ARCHIVE_CONFIG_ID = "archive_config_id";
    static final String ARCHIVE_NAME = "archive_name";
    static final String STREAM_PREFIX = "stream.";

    public NamespaceMetadata withArchiveName(String archiveName) {
        return new NamespaceMetadata(archiveConfigId, archiveName, streamNamesByIdMap);
    }

    public NamespaceMetadata withStreamNamesByIdMap(Map<String, String> streamNamesByIdMap) {
        return new NamespaceMetadata(archiveConfigId, archiveName, streamNamesByIdMap);
    }

    Map<String, String> toProperties() {
        final Map<String, String> properties = new HashMap<>();
        properties.put(ARCHIVE_CONFIG_ID, archiveConfigId);
        properties.put(ARCHIVE_NAME, archiveName);
        streamNamesByIdMap.forEach((id, name) -> properties.put(STREAM_PREFIX + id, name));
        return properties;
    }

    /** The stream map is a new mutable map. */
    static NamespaceMetadata fromProperties(Map<String, String> properties) {
        final Map<String, String> streams = new HashMap<>();
        properties.forEach((key, value) -> {
            if (key.startsWith(STREAM_PREFIX)) {
                streams.put(key.substring(STREAM_PREFIX.length()), value);
            }
        });
        return new NamespaceMetadata(properties.get(ARCHIVE_CONFIG_ID), properties.get(ARCHIVE_NAME), streams);
    }
}
