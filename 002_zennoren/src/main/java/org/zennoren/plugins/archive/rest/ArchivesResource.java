/*
 * REST endpoints over the archive catalog kept by ArchiveMetadataService. An archive is addressed
 * by backend id and archive id: entry finds its catalog record and backend builds a working
 * backend from the stored config, and each answers 404 when its lookup finds nothing. Restore
 * reads the metadata from the backend itself and hands it to the job handler; delete removes the
 * backend data before the catalog entry; rebuild submits a system job over every backend stored at
 * that moment.
 */
package org.zennoren.plugins.archive.rest;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.graylog2.system.jobs.SystemJobConcurrencyException;
import org.graylog2.system.jobs.SystemJobManager;
import org.zennoren.plugins.archive.audit.ArchiveAuditEventTypes;
import org.zennoren.plugins.archive.backends.ArchiveBackend;
import org.zennoren.plugins.archive.backends.ArchiveBackendConfig;
import org.zennoren.plugins.archive.backends.ArchiveBackendFactory;
import org.zennoren.plugins.archive.backends.ArchiveBackendService;
import org.zennoren.plugins.archive.job.ArchivingJobHandler;
import org.zennoren.plugins.archive.job.BuildCatalogJob;
import org.zennoren.plugins.archive.job.BuildCatalogSystemJob;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.plugins.archive.metadata.db.ArchiveMetadataService;
import org.zennoren.plugins.archive.metadata.db.PaginatedList;
import org.zennoren.plugins.archive.metadata.db.dto.CatalogEntryDTO;
import org.zennoren.scheduler.JobTriggerDto;

/**
 * The archive catalog: list archives, restore one through the scheduler, delete one, rebuild the
 * catalog from the backends.
 */
@Path("/archives")
@Produces(MediaType.APPLICATION_JSON)
public class ArchivesResource extends RestResource implements PluginRestResource {
    private final ArchiveMetadataService metadataService;
    private final ArchiveBackendService backendService;
    private final ArchiveBackendFactory backendFactory;
    private final ArchivingJobHandler jobHandler;
    private final BuildCatalogJob.Factory buildCatalogJobFactory;
    private final BuildCatalogSystemJob.Factory buildCatalogSystemJobFactory;
    private final SystemJobManager systemJobManager;

    @Inject
    public ArchivesResource(ArchiveMetadataService metadataService, ArchiveBackendService backendService,
                            ArchiveBackendFactory backendFactory, ArchivingJobHandler jobHandler,
                            BuildCatalogJob.Factory buildCatalogJobFactory,
                            BuildCatalogSystemJob.Factory buildCatalogSystemJobFactory, SystemJobManager systemJobManager) {
        this.metadataService = metadataService;
        this.backendService = backendService;
        this.backendFactory = backendFactory;
        this.jobHandler = jobHandler;
        this.buildCatalogJobFactory = buildCatalogJobFactory;
        this.buildCatalogSystemJobFactory = buildCatalogSystemJobFactory;
        this.systemJobManager = systemJobManager;
    }

    @GET
    public Map<String, Object> list(@QueryParam("page") @DefaultValue("1") int page,
                                    @QueryParam("per_page") @DefaultValue("50") int perPage,
                                    @QueryParam("query") @DefaultValue("") String query) {
        checkPermission(ArchiveRestPermissions.ARCHIVE_READ);
        // How the query text is matched and pages are cut is left to the metadata service; page
        // and per_page are echoed as received.
        final PaginatedList<CatalogEntryDTO> archives = metadataService.findPaginated(query, page, perPage);
        return Map.of("archives", archives.delegate(), "total", archives.pagination().total(), "page", page, "per_page", perPage);
    }

    /** Queues a restore of the archive into a new index of the restored-archives index set. */
    @POST
    @Path("/{backendId}/{archiveId}/restore")
    @AuditEvent(type = ArchiveAuditEventTypes.ARCHIVE_RESTORE_JOB_START)
    public Response restore(@PathParam("backendId") String backendId, @PathParam("archiveId") String archiveId) {
        checkPermission(ArchiveRestPermissions.ARCHIVE_RESTORE);
        // The catalog is checked first, so an archive unknown to the catalog is a 404 even if its
        // data is still in the backend.
        final CatalogEntryDTO entry = entry(backendId, archiveId);
        final IndexArchiveMetadata metadata;
        try {
            // The metadata comes from the backend's copy, not from the catalog entry. An empty
            // result is a 404, and an IOException while reading is a 500 that carries the cause.
            metadata = backend(backendId).load(entry)
                    .orElseThrow(() -> new NotFoundException("Archive <" + archiveId + "> has no metadata in its backend"));
        } catch (IOException e) {
            throw new InternalServerErrorException("Couldn't read the metadata of archive <" + archiveId + ">", e);
        }
        // Only a scheduler trigger is created here; the restore runs later.
        final JobTriggerDto trigger = jobHandler.createRestoreJob(archiveId, backendId, metadata);
        // The 202 response carries the trigger id by which the queued restore can be followed.
        return Response.accepted(Map.of("trigger_id", trigger.id())).build();
    }

    @DELETE
    @Path("/{backendId}/{archiveId}")
    @AuditEvent(type = ArchiveAuditEventTypes.ARCHIVE_DELETE)
    public void delete(@PathParam("backendId") String backendId, @PathParam("archiveId") String archiveId) {
        checkPermission(ArchiveRestPermissions.ARCHIVE_DELETE);
        // An unknown archive is a 404 before anything is deleted.
        final CatalogEntryDTO entry = entry(backendId, archiveId);
        // Backend data is deleted before the catalog entry. If the backend call throws, the entry
        // stays and the delete can be tried again.
        backend(backendId).deleteArchive(entry);
        // Deletes by the entry's own database id, not by the archive id from the path.
        metadataService.delete(entry.id());
    }

    @POST
    @Path("/catalog/rebuild")
    @AuditEvent(type = ArchiveAuditEventTypes.ARCHIVE_CATALOG_REBUILD)
    public Response rebuildCatalog() throws SystemJobConcurrencyException {
        // Rebuilding the catalog is gated by the archive create permission.
        checkPermission(ArchiveRestPermissions.ARCHIVE_CREATE);
        // The backend list is taken now; a backend added after submission is not part of this
        // rebuild.
        final List<String> backendIds = backendService.getAll().stream().map(ArchiveBackendConfig::id).toList();
        // The catalog job is wrapped in a system job. A SystemJobConcurrencyException from submit
        // is not caught here and leaves the method.
        final String jobId = systemJobManager.submit(buildCatalogSystemJobFactory.create(buildCatalogJobFactory.create(backendIds)));
        // 202 with the system job id, because the rebuild runs after the response is sent.
        return Response.accepted(Map.of("system_job_id", jobId)).build();
    }

    private CatalogEntryDTO entry(String backendId, String archiveId) {
        // The lookup uses both ids, so the same archive id under another backend is a different
        // entry.
        return metadataService.findByBackendAndArchiveId(backendId, archiveId)
                .orElseThrow(() -> new NotFoundException("Archive <" + archiveId + "> not found in backend <" + backendId + ">"));
    }

    private ArchiveBackend backend(String backendId) {
        // The factory builds a backend from the stored config on each call; a missing config is a
        // 404.
        return backendService.get(backendId).map(backendFactory::create)
                .orElseThrow(() -> new NotFoundException("Archive backend <" + backendId + "> not found"));
    }
}
