package org.zennoren.plugins.archive.metadata.db.dto;

import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;

public final class DtoConverter {
    private DtoConverter() {
    }

    /** The catalog entry of an archive stored in the given backend. */
    public static CatalogEntryDTO toDbDto(IndexArchiveMetadata metadata, String backendId) {
        return new CatalogEntryDTO(null, metadata.archiveId(), backendId, metadata.indexName(), metadata.documentCount(),
                metadata.indexSize(), metadata.createdAt(), metadata.timestampMin(), metadata.timestampMax());
    }
}
