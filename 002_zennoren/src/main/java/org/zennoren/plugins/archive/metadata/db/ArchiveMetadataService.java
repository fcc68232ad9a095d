package org.zennoren.plugins.archive.metadata.db;

import java.util.List;
import java.util.Optional;

import org.zennoren.plugins.archive.metadata.db.dto.CatalogEntryDTO;

/**
 * The archive catalog: which archives exist in which backend.
 */
public interface ArchiveMetadataService {
    /** Stores the entry, replacing an entry for the same backend and archive id. */
    CatalogEntryDTO save(CatalogEntryDTO entry);

    Optional<CatalogEntryDTO> findByBackendAndArchiveId(String backendId, String archiveId);

    List<CatalogEntryDTO> findAll();

    PaginatedList<CatalogEntryDTO> findPaginated(String indexNameQuery, int page, int perPage);

    int delete(String id);
}
