/*
 * Serves instant-archive catalog entries as paged REST models and turns restore and delete
 * requests into one-shot scheduler triggers. Entries come from InstantArchivingCatalogService. The
 * restore and delete work runs in jobs, so this class only creates JobTriggerDto records against
 * job definitions that are found or created on each call. Progress reporting and cancellation
 * query those same triggers, by definition id or by data type. Restored indices are the one
 * exception: they are deleted here through Indices, and the matching operation is then dropped
 * from the entry's restore history.
 */
package org.zennoren.plugins.storage.server;

import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.StreamSupport;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.iceberg.catalog.TableIdentifier;
import org.bson.conversions.Bson;
import org.zennoren.plugins.archive.indexer.ArchiveIndexSetProvider;
import org.zennoren.plugins.archive.indexer.IndexTools;
import org.zennoren.plugins.storage.common.iceberg.IcebergCatalog;
import org.zennoren.plugins.storage.server.archive.InstantArchivingDeletionJob;
import org.zennoren.plugins.storage.server.archive.InstantArchivingReader;
import org.zennoren.plugins.storage.server.archive.InstantArchivingRestoreJob;
import org.zennoren.plugins.storage.server.archive.SizeEstimate;
import org.zennoren.plugins.storage.server.rest.InstantArchive;
import org.zennoren.scheduler.DBCustomJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.schedule.OnceJobSchedule;
import org.graylog2.database.PaginatedList;
import org.graylog2.database.filtering.DbQueryCreator;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.rest.PaginationParameters;
import org.graylog2.rest.models.tools.responses.PageListResponse;
import org.graylog2.shared.utilities.StringUtils;
import org.mongojack.DBQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class InstantArchivingService {
    private static final Logger LOG = LoggerFactory.getLogger(InstantArchivingService.class);
    private final IcebergCatalog icebergCatalog;
    private final ArchiveIndexSetProvider archiveIndexSetProvider;
    private final IndexTools indexTools;
    private final DBCustomJobDefinitionService customJobDefinitionService;
    private final DBJobTriggerService jobTriggerService;
    private final InstantArchivingCatalogService catalogService;
    private final InstantArchivingReader instantArchivingReader;
    private final Indices indices;

    @Inject
    public InstantArchivingService(IcebergCatalog icebergCatalog,
                                   ArchiveIndexSetProvider archiveIndexSetProvider,
                                   IndexTools indexTools,
                                   DBCustomJobDefinitionService customJobDefinitionService,
                                   DBJobTriggerService jobTriggerService,
                                   InstantArchivingCatalogService catalogService,
                                   InstantArchivingReader instantArchivingReader,
                                   Indices indices) {
        this.icebergCatalog = icebergCatalog;
        this.archiveIndexSetProvider = archiveIndexSetProvider;
        this.indexTools = indexTools;
        this.customJobDefinitionService = customJobDefinitionService;
        this.jobTriggerService = jobTriggerService;
        this.catalogService = catalogService;
        this.instantArchivingReader = instantArchivingReader;
        this.indices = indices;
    }

    public PageListResponse<InstantArchive> getArchives(PaginationParameters paginationParams) {
        // The free-text query from the request is parsed against InstantArchive.ENTITY_ATTRIBUTES,
        // with "archive_name" given to DbQueryCreator as its first argument. No extra filter
        // expressions are passed.
        final Bson dbQuery = new DbQueryCreator("archive_name", InstantArchive.ENTITY_ATTRIBUTES).createDbQuery(List.of(), paginationParams.getQuery());
        // Only a case-insensitive "desc" sorts descending. Any other order value, including null,
        // sorts ascending on the sortBy field.
        Bson dbSort = "desc".equalsIgnoreCase(paginationParams.getOrder()) ? Sorts.descending(paginationParams.getSortBy()) : Sorts.ascending(paginationParams.getSortBy());
        PaginatedList<CatalogEntry> catalogEntries = catalogService.find(dbQuery, dbSort, paginationParams.getPage(), paginationParams.getPerPage());
        final var archives = catalogEntries.stream().map(this::getInstantArchiveFromEntry).toList();
        // The total count and pagination come from the catalog page, not from the size of the
        // mapped list.
        return PageListResponse.create(
                paginationParams.getQuery(),
                catalogEntries.pagination(),
                catalogEntries.pagination().total(),
                paginationParams.getSortBy(),
                paginationParams.getOrder(),
                archives,
                InstantArchive.ENTITY_ATTRIBUTES,
                InstantArchive.ENTITY_DEFAULTS
        );
    }

    /**
     * A null record count becomes 0. Null timestamps stay null, and the others are converted from
     * Instant to a UTC ZonedDateTime. Restore history and the stream map are passed through
     * unchanged.
     */
    private InstantArchive getInstantArchiveFromEntry(CatalogEntry entry) {
        return new InstantArchive(
                entry.id(),
                entry.archiveConfigId(),
                entry.archiveName(),
                Optional.ofNullable(entry.recordCount()).orElse(0L),
                Optional.ofNullable(entry.minTimestamp()).map(ts -> ts.atZone(ZoneOffset.UTC)).orElse(null),
                Optional.ofNullable(entry.maxTimestamp()).map(ts -> ts.atZone(ZoneOffset.UTC)).orElse(null),
                entry.restoreHistory(),
                entry.streamMap()
        );
    }

    public InstantArchive getArchive(String archiveId) {
        final Optional<CatalogEntry> byId = catalogService.findById(archiveId);
        if (byId.isPresent()) {
            return getInstantArchiveFromEntry(byId.get());
        }
        // A missing id is reported as 400 Bad Request rather than 404.
        throw new BadRequestException("Can not find archive with id: " + archiveId);
    }

    /**
     * Validates the ids, optionally wipes restored indices, then schedules one deletion trigger
     * for all entries that have an Iceberg table. With fullDelete it also removes catalog entries
     * that have no table and no restores. The order matters: wiping first lets the reload see the
     * trimmed restore histories that the final cleanup checks.
     */
    public void scheduleArchiveDeletions(List<String> archives, @Nullable Instant from, @Nullable Instant to, boolean fullDelete, boolean wipeRestores) {
        // The job definition is found or created before validation, so it exists even when the
        // request is then rejected.
        final JobDefinitionDto jobDefinition = getArchiveJobDefinition(InstantArchivingDeletionJob.DEFINITION_INSTANCE);
        List<CatalogEntry> catalogEntries = catalogService.find(archives).filter(Objects::nonNull).toList();
        //NOT ALL CATALOG ENTRIES FOUND
        if (catalogEntries.size() != archives.size()) {
            // The check compares the number of non-null results with the number of requested ids.
            // One unknown id therefore rejects the whole request before anything is deleted.
            throw new BadRequestException("Not all requested archives have been found in the catalog");
        }
        //WIPE RESTORES
        if (fullDelete && wipeRestores) {
            catalogEntries.forEach(e -> {
                if (e.restoreHistory() != null) {
                    // Each restore id comes from the entry's own history, so the lookup in
                    // deleteRestoredIndices finds it. That call changes the stored entry, which is
                    // why the list is reloaded afterwards.
                    e.restoreHistory().forEach(ro -> deleteRestoredIndices(e, ro.id()));
                }
            });
            //Reload to get all restores that have been updated in the meantime
            catalogEntries = catalogService.find(archives).filter(Objects::nonNull).toList();
        }
        //SCHEDULE JOB
        List<TableIdentifier> entriesWithTable = catalogEntries.stream()
                .map(CatalogEntry::icebergTableIdentifier)
                .filter(Objects::nonNull).toList();
        // A single trigger carries every table, plus the optional from/to range and the fullDelete
        // flag. When no entry has a table, no trigger is created at all.
        if (!entriesWithTable.isEmpty()) {
            jobTriggerService.create(JobTriggerDto.builder()
                    .jobDefinitionType("instant-archiving-delete-v1")
                    .jobDefinitionId(Objects.requireNonNull(jobDefinition.id(), "Job definition ID cannot be null"))
                    .data(InstantArchivingDeletionJob.Data.create(entriesWithTable, from, to, fullDelete))
                    .schedule(OnceJobSchedule.create())
                    .build());
        }
        //DELETE DANGLING ARCHIVES
        if (fullDelete) {
            // Entries without a table have nothing for the deletion job to process, so they are
            // removed here. An entry that still has restores survives this step, for example when
            // wipeRestores was false.
            deleteEmptyCatalogEntries(catalogEntries.stream().filter(e -> e.icebergTableIdentifier() == null).toList());
        }
    }

    private void deleteEmptyCatalogEntries(List<CatalogEntry> entries) {
        // CollectionUtils.isEmpty treats both a null and an empty restore history as empty.
        entries.stream().filter(e -> CollectionUtils.isEmpty(e.restoreHistory())).forEach(catalogService::delete);
    }


    private JobDefinitionDto getArchiveJobDefinition(JobDefinitionDto definitionDto) {
        // findOrCreate is expected to return a definition; a null result fails at once with a
        // NullPointerException.
        return Objects.requireNonNull(customJobDefinitionService.findOrCreate(definitionDto));
    }

    private IndexSet getArchiveIndexSet() {
        // Throws IllegalStateException when no archive index set is configured, which blocks
        // naming restored indices.
        return archiveIndexSetProvider.get().orElseThrow(() -> new IllegalStateException("Unable to find target index set for archive restore."));
    }

    /**
     * Creates one restore trigger per catalog entry that has an Iceberg table. Each trigger gets
     * the same time range, stream filter and batch size. Unknown ids and entries without a table
     * are skipped silently, so the call can schedule nothing without any error.
     */
    public void scheduleArchiveRestores(Collection<String> archives, Instant from, Instant to, Set<String> streamFilter, int batchSize) {
        final JobDefinitionDto jobDefinition = getArchiveJobDefinition(InstantArchivingRestoreJob.DEFINITION_INSTANCE);

        StreamSupport.stream(catalogService.find(Filters.in("_id", archives)).spliterator(), false)
                .filter(e -> e.icebergTableIdentifier() != null)
                .forEach(catalogEntry -> {
                    final JobTriggerDto trigger = JobTriggerDto.builder()
                            .jobDefinitionType("instant-archiving-restore-v1")
                            .jobDefinitionId(Objects.requireNonNull(jobDefinition.id(), "Job definition ID cannot be null"))
                            .data(InstantArchivingRestoreJob.Data.create(catalogEntry.icebergTableIdentifier(), catalogEntry.id(), catalogEntry.archiveName(), from, to, streamFilter, batchSize))
                            .schedule(OnceJobSchedule.create())
                            .build();
                    jobTriggerService.create(trigger);
                });

    }

    public List<InstantArchivingJobProgress> getProgress() {
        // Looking up both definitions may create them, so calling this on a fresh system has that
        // side effect.
        final JobDefinitionDto restoreJobDefinition = getArchiveJobDefinition(InstantArchivingRestoreJob.DEFINITION_INSTANCE);
        final JobDefinitionDto deletionJobDefinition = getArchiveJobDefinition(InstantArchivingDeletionJob.DEFINITION_INSTANCE);
        DBQuery.Query query = DBQuery.and(DBQuery.or(
                DBQuery.is("job_definition_id", restoreJobDefinition.id()),
                DBQuery.is("job_definition_id", deletionJobDefinition.id())
        ));
        // Triggers of either definition are returned, including finished or cancelled ones if the
        // trigger store still holds them. Triggers without data are dropped before mapping.
        return jobTriggerService.findByQuery(query).stream().filter(trigger -> trigger.data().isPresent()).map(this::getInstantArchivingJobProgress).toList();
    }

    private InstantArchivingJobProgress getInstantArchivingJobProgress(JobTriggerDto trigger) {
        // A restore trigger names one archive as "archiveName.archiveId". A deletion trigger names
        // every table in shortened form. Progress is read from the trigger's lock, and the last
        // flag is always true.
        if (trigger.data().get() instanceof InstantArchivingRestoreJob.Data restoreData) {
            return new InstantArchivingJobProgress(
                    trigger.id(),
                    InstantArchivingJobProgress.JobType.RESTORE,
                    List.of(restoreData.archiveName() + "." + restoreData.archiveId()),
                    trigger.status(),
                    trigger.lock().progress(),
                    trigger.startTime(),
                    true
            );
        } else if (trigger.data().get() instanceof InstantArchivingDeletionJob.Data deletionData) {
            return new InstantArchivingJobProgress(
                    trigger.id(),
                    InstantArchivingJobProgress.JobType.DELETE,
                    getShortenedTableIdentifiers(deletionData.tableIdentifiers()),
                    trigger.status(),
                    trigger.lock().progress(),
                    trigger.startTime(),
                    true
            );
        }
        // Any other data type fails the whole getProgress call, not just this trigger.
        throw new IllegalStateException("Instant archiving job with wrong definition found");
    }

    /**
     * For a namespace with more than two levels, only levels 1 and 2 are kept and the table name
     * is dropped, so namespace ["x","y","z"] with table "t" gives "y.z". A shorter namespace
     * yields the identifier's full string form.
     */
    public static List<String> getShortenedTableIdentifiers(List<TableIdentifier> identifiers) {
        return identifiers.stream().map(i -> {
            // Use the second and third namespace levels when available
            if (i.namespace().length() > 2) {
                return i.namespace().level(1) + "." + i.namespace().level(2);
            }
            return i.toString();
        }).toList();
    }

    public String getRestoredIndexName(String archiveName) {
        // The base name is "instant-archiving-<archiveName>_<epoch millis>", so archive "fw" at
        // 1700000000000 ms gives "instant-archiving-fw_1700000000000". Two calls for the same
        // archive in the same millisecond produce the same base.
        return indexTools.restoredIndexName("instant-archiving-" + archiveName + "_" + Instant.now().toEpochMilli(), getArchiveIndexSet());
    }

    public Optional<JobTriggerDto> cancelJob(String jobTriggerId) {
        // Matching on data.type as well as the id limits cancellation to restore and delete
        // triggers. Any other trigger with this id is left alone.
        final DBQuery.Query query = DBQuery.and(
                DBQuery.is("_id", jobTriggerId),
                DBQuery.or(
                        DBQuery.is("data.type", "instant-archiving-restore-v1"),
                        DBQuery.is("data.type", "instant-archiving-delete-v1")
                )
        );
        return jobTriggerService.cancelTriggerByQuery(query);
    }

    public SizeEstimate estimateSize(String archiveId, Instant from, Instant to) throws NotFoundException {
        // Filters.in with a single value matches exactly that id.
        var entries = catalogService.find(Filters.in("_id", archiveId)).iterator();
        if (!entries.hasNext()) {
            throw new NotFoundException(StringUtils.f("Could not find archive with id %s", archiveId));
        }
        var tableIdentifier = entries.next().icebergTableIdentifier();
        // Returns a zero estimate when the entry has no table (the identifier in the result is
        // then null) or when the catalog no longer holds the table.
        if (tableIdentifier != null && icebergCatalog.tableExists(tableIdentifier)) {
            try {
                return instantArchivingReader.estimateTimeRange(tableIdentifier, from, to);
            } catch (IOException e) {
                LOG.error("Unable to estimate document count for restoring range [{}, {}] from iceberg table \"{}\"", from, to, tableIdentifier, e);
                // The IOException is logged with its range and table, then rethrown unchecked.
                throw new RuntimeException(e);
            }
        } else {
            return new SizeEstimate(tableIdentifier, from, to, 0L, 0L, 0);
        }
    }

    public void deleteRestoredArchive(String archiveId, String restoredOperationId) throws BadRequestException {
        final Optional<CatalogEntry> forArchiveId = catalogService.findById(archiveId);
        // An unknown archive id gives 400 Bad Request. Otherwise the work is delegated, and that
        // can also throw 400 for an unknown operation id.
        forArchiveId.ifPresentOrElse(
                (archive) -> deleteRestoredIndices(archive, restoredOperationId),
                () -> {
                    throw new BadRequestException("No existing archive found with id: " + archiveId);
                });
    }

    private void deleteRestoredIndices(CatalogEntry archive, String restoredOperationId) {
        // A null restore history is treated as empty, so the lookup falls through to the Bad
        // Request branch.
        final Optional<CatalogEntry.RestoreOperation> restoreOperation = Optional.ofNullable(archive.restoreHistory()).stream().flatMap(Collection::stream).filter(rh -> rh.id().equals(restoredOperationId)).findFirst();
        restoreOperation.ifPresentOrElse((operation) -> {
            operation.restoreIndices().forEach(index -> {
                // Indices that no longer exist are skipped, so a repeated call does not fail on
                // ones removed earlier.
                if (indices.exists(index.indexName())) {
                    indices.delete(index.indexName());
                }
            });
            // This runs only after every index was handled. If a delete throws, the operation
            // stays in the history and can be retried.
            catalogService.removeRestoreOperation(archive.id(), operation);
        }, () -> {
            throw new BadRequestException("No existing restored archive operation found with id: " + restoredOperationId);
        });
    }
}
