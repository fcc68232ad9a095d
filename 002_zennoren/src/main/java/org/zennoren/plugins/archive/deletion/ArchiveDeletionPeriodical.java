/*
 * Each run reads the current archive config, so a changed retention time takes effect on the next
 * run, then computes a UTC cutoff and walks the whole catalog. For each entry older than the
 * cutoff, it builds a backend instance from the stored backend and has it delete the data, then
 * removes the catalog entry.
 */
package org.zennoren.plugins.archive.deletion;

import javax.inject.Inject;

import org.graylog2.plugin.periodical.Periodical;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.archive.backends.ArchiveBackendFactory;
import org.zennoren.plugins.archive.backends.ArchiveBackendService;
import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.plugins.archive.metadata.db.ArchiveMetadataService;
import org.zennoren.plugins.archive.metadata.db.dto.CatalogEntryDTO;

/**
 * Hourly on the leader: deletes archives older than the configured retention time (in days) from
 * their backend and the catalog. A retention time of 0 keeps archives forever.
 */
public class ArchiveDeletionPeriodical extends Periodical {
    private static final Logger LOG = LoggerFactory.getLogger(ArchiveDeletionPeriodical.class);

    private final ArchiveConfigProvider archiveConfigProvider;
    private final ArchiveMetadataService metadataService;
    private final ArchiveBackendService backendService;
    private final ArchiveBackendFactory backendFactory;

    @Inject
    public ArchiveDeletionPeriodical(ArchiveConfigProvider archiveConfigProvider, ArchiveMetadataService metadataService,
                                     ArchiveBackendService backendService, ArchiveBackendFactory backendFactory) {
        this.archiveConfigProvider = archiveConfigProvider;
        this.metadataService = metadataService;
        this.backendService = backendService;
        this.backendFactory = backendFactory;
    }

    @Override
    public void doRun() {
        final ArchiveConfig config = archiveConfigProvider.get();
        // Any retention at or below the infinite marker disables deletion entirely.
        if (config.retentionTime() <= ArchiveConfig.RETENTION_TIME_INFINITE) {
            return;
        }
        // For example, with a retention of 30: an entry created 31 days ago is before the cutoff
        // and is deleted, while one created exactly at the cutoff is kept, because isBefore is
        // strict.
        final DateTime deleteBefore = DateTime.now(DateTimeZone.UTC).minusDays(config.retentionTime());
        for (CatalogEntryDTO entry : metadataService.findAll()) {
            if (!entry.createdAt().isBefore(deleteBefore)) {
                continue;
            }
            // When the entry's backend no longer exists, no data is deleted, but the catalog entry
            // is still removed below.
            backendService.get(entry.backendId()).ifPresent(backend -> {
                LOG.info("Deleting archive <{}> of index <{}>: older than {} days", entry.archiveId(), entry.indexName(), config.retentionTime());
                backendFactory.create(backend).deleteArchive(entry);
            });
            // An exception from deleteArchive ends the run before this line, so that entry stays
            // in the catalog and later entries wait for the next run.
            metadataService.delete(entry.id());
        }
    }

    @Override
    public boolean runsForever() {
        // false means the scheduler calls doRun repeatedly at the period below instead of once.
        return false;
    }

    @Override
    public boolean stopOnGracefulShutdown() {
        return true;
    }

    @Override
    public boolean masterOnly() {
        // Only the leader runs it, so two nodes never delete the same archives in parallel.
        return true;
    }

    @Override
    public boolean startOnThisNode() {
        return true;
    }

    @Override
    public boolean isDaemon() {
        return true;
    }

    @Override
    public int getInitialDelaySeconds() {
        // First run 60 seconds after start, then every 3600 seconds.
        return 60;
    }

    @Override
    public int getPeriodSeconds() {
        return 3600;
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }
}
