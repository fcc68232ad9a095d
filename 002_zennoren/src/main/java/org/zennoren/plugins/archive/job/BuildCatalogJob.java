/*
 * Rebuilds catalog entries by walking the given backend ids in order. For each backend it loads
 * the stored archive metadata and saves one catalog entry per metadata record. run does the work
 * on its caller's thread, while cancel and getProgress may come from other threads; that is why
 * cancelled is volatile and the counter is atomic. Cancellation is checked only between backends,
 * so a backend already being read is finished first. Unknown backend ids are skipped and
 * unreadable backends are logged; neither ends the run.
 */
package org.zennoren.plugins.archive.job;

import com.google.inject.assistedinject.Assisted;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.archive.backends.ArchiveBackend;
import org.zennoren.plugins.archive.backends.ArchiveBackendConfig;
import org.zennoren.plugins.archive.backends.ArchiveBackendFactory;
import org.zennoren.plugins.archive.backends.ArchiveBackendService;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.plugins.archive.metadata.db.ArchiveMetadataService;
import org.zennoren.plugins.archive.metadata.db.dto.DtoConverter;

/**
 * Rebuilds the archive catalog from the metadata files the given backends hold, so archives
 * written elsewhere (or lost from the database) can be found and restored.
 */
public class BuildCatalogJob {
    private static final Logger LOG = LoggerFactory.getLogger(BuildCatalogJob.class);

    /**
     * Assisted factory: the caller supplies the backend ids, and injection fills in the services.
     */
    public interface Factory {
        BuildCatalogJob create(Collection<String> backendIds);
    }

    private final Collection<String> backendIds;
    private final ArchiveBackendService backendService;
    private final ArchiveBackendFactory backendFactory;
    private final ArchiveMetadataService metadataService;
    /**
     * Counts backends that were attempted, including ones whose read failed. Unknown ids skip the
     * increment through continue.
     */
    private final AtomicInteger processedBackends = new AtomicInteger();
    private volatile boolean cancelled = false;

    @Inject
    public BuildCatalogJob(@Assisted Collection<String> backendIds, ArchiveBackendService backendService,
                           ArchiveBackendFactory backendFactory, ArchiveMetadataService metadataService) {
        this.backendIds = backendIds;
        this.backendService = backendService;
        this.backendFactory = backendFactory;
        this.metadataService = metadataService;
    }

    /** Returns the number of catalog entries written. */
    public int run() {
        int entries = 0;
        for (String backendId : backendIds) {
            if (cancelled) {
                break;
            }
            // orElse(null) turns an unknown backend id into a logged skip rather than an
            // exception.
            final ArchiveBackendConfig config = backendService.get(backendId).orElse(null);
            if (config == null) {
                LOG.warn("Archive backend <{}> not found, skipping catalog rebuild", backendId);
                continue;
            }
            final ArchiveBackend backend = backendFactory.create(config);
            try {
                for (IndexArchiveMetadata metadata : backend.loadAllMetadata()) {
                    // save replaces any existing entry for the same backend and archive id, so
                    // running the rebuild again updates entries instead of duplicating them.
                    metadataService.save(DtoConverter.toDbDto(metadata, backend.id()));
                    entries++;
                }
            } catch (IOException e) {
                // A read failure drops this backend's entries and is logged. The loop then moves
                // on, and the backend still counts as processed.
                LOG.error("Couldn't read the archives of backend <{}>", backend.title(), e);
            }
            processedBackends.incrementAndGet();
        }
        return entries;
    }

    public void cancel() {
        cancelled = true;
    }

    public int getProgress() {
        // Integer percentage. Example: 2 of 3 backends processed gives 200 / 3 = 66. An empty id
        // list reports 100, which avoids dividing by zero.
        return backendIds.isEmpty() ? 100 : processedBackends.get() * 100 / backendIds.size();
    }

    public Collection<String> getBackendIds() {
        return backendIds;
    }
}
