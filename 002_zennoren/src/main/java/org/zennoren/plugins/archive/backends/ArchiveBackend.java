package org.zennoren.plugins.archive.backends;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.zennoren.plugins.archive.exceptions.ArchivingException;
import org.zennoren.plugins.archive.indexer.ArchiveIndexSetWrapper;
import org.zennoren.plugins.archive.job.ArchivingProgressMonitor;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.plugins.archive.metadata.db.dto.CatalogEntryDTO;
import org.zennoren.scheduler.JobExecutionContext;
import org.joda.time.DateTime;

/**
 * A storage target for index archives, built from one ArchiveBackendConfig through its Factory.
 */
public interface ArchiveBackend {
    String id();
    String title();
    String description();

    /**
     * The directory for one archive, which depends on its id and creation date.
     */
    Path outputPath(String archiveId, DateTime creationDate);

    /**
     * includedStreams limits archiving to those streams when present. totalDocuments is used for
     * progress logging.
     */
    void createArchive(String archiveId, String indexName, Optional<Set<String>> includedStreams,
                       ArchivingProgressMonitor progressMonitor, DateTime archiveCreationDate,
                       long totalDocuments) throws ArchivingException;

    /**
     * Restores an archive with the given metadata from this backend into the given index set.
     *
     * @param metadata Archive metadata
     * @param indexSet Target index set for restored messages
     * @param jobCtx   Context of the restore job
     * @param processedDocuments counter of the documents restored so far
     * @throws ArchivingException if restoring a segment fails
     */
    void restoreArchive(IndexArchiveMetadata metadata, ArchiveIndexSetWrapper indexSet, JobExecutionContext jobCtx,
                        AtomicLong processedDocuments) throws ArchivingException;

    /**
     * Deletes the given archive from this backend.
     *
     * @param catalogEntryDTO the catalog entry for the archive to delete
     */
    void deleteArchive(CatalogEntryDTO catalogEntryDTO);

    /**
     * Creates the monitor that tracks written documents and cancellation while an archive is
     * created.
     */
    ArchivingProgressMonitor createProgressMonitor(String archiveId);

    /**
     * Returns the root path of this backend archives.
     *
     * @return the root path of the archives in this backend
     */
    Path outputRootPath();

    /**
     * Reads the metadata of every archive stored in this backend.
     */
    Collection<IndexArchiveMetadata> loadAllMetadata() throws IOException;
    /**
     * Loads the Metadata for the given {@link CatalogEntryDTO} from this backend.
     *
     * @param catalogEntryDTO the catalog entry to load (required to know the archive ID and other properties)
     * @return the {@link IndexArchiveMetadata} if found
     */
    Optional<IndexArchiveMetadata> load(CatalogEntryDTO catalogEntryDTO) throws IOException;

    /**
     * Hook for processing the config before it is updated.
     */
    ArchiveBackendConfig prepareConfigUpdate(ArchiveBackendConfig newConfig);

    /**
     * ArchiveBackendService uses this to build a backend from the stored config before an update.
     */
    interface Factory<T extends ArchiveBackend> {
        T create(ArchiveBackendConfig config);
    }
}
