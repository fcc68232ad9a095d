package org.zennoren.plugins.archive.metadata.id;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.graylog2.indexer.indices.Indices;

/**
 * The same index always gets the same archive id; an index deleted and created again under the
 * same name gets a new one, because its creation date is part of the id.
 */
public class UniqueArchiveIdGenerator implements ArchiveIdGenerator {
    private final Indices indices;

    public UniqueArchiveIdGenerator(Indices indices) {
        this.indices = indices;
    }

    @Override
    public String generate(String indexName) {
        final long created = indices.indexCreationDate(indexName).map(d -> d.getMillis()).orElse(0L);
        return UUID.nameUUIDFromBytes((indexName + "/" + created).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
