/*
 * REST endpoint that starts archiving of one live index. It checks that the index exists and that
 * the archive config names a backend. It then builds a create job from the current config with an
 * id generator keyed on index name and creation date, and submits it inside a system job together
 * with the requested index action. The client gets 202 with the system job id, or 409 when submit
 * throws a concurrency exception.
 */
package org.zennoren.plugins.archive.rest;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ClientErrorException;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.graylog2.system.jobs.SystemJobConcurrencyException;
import org.graylog2.system.jobs.SystemJobManager;
import org.zennoren.plugins.archive.audit.ArchiveAuditEventTypes;
import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.plugins.archive.job.ArchiveCreateJob;
import org.zennoren.plugins.archive.job.ArchiveCreateSystemJob;
import org.zennoren.plugins.archive.job.IndexAction;
import org.zennoren.plugins.archive.metadata.id.UniqueArchiveIdGenerator;

/**
 * Archives an index of the cluster on request, into the backend the archive config names.
 */
@Path("/cluster/archives")
@Produces(MediaType.APPLICATION_JSON)
public class ClusterArchivesResource extends RestResource implements PluginRestResource {
    private final ArchiveConfigProvider archiveConfigProvider;
    private final ArchiveCreateJob.Factory createJobFactory;
    private final ArchiveCreateSystemJob.Factory systemJobFactory;
    private final SystemJobManager systemJobManager;
    private final Indices indices;

    @Inject
    public ClusterArchivesResource(ArchiveConfigProvider archiveConfigProvider, ArchiveCreateJob.Factory createJobFactory,
                                   ArchiveCreateSystemJob.Factory systemJobFactory, SystemJobManager systemJobManager,
                                   Indices indices) {
        this.archiveConfigProvider = archiveConfigProvider;
        this.createJobFactory = createJobFactory;
        this.systemJobFactory = systemJobFactory;
        this.systemJobManager = systemJobManager;
        this.indices = indices;
    }

    /** Starts a system job that archives the index and then applies index_action (default NONE). */
    @POST
    @Path("/{indexName}")
    @AuditEvent(type = ArchiveAuditEventTypes.ARCHIVE_CREATE_JOB_START)
    public Response create(@PathParam("indexName") String indexName,
                           @QueryParam("index_action") @DefaultValue("NONE") IndexAction indexAction) {
        checkPermission(ArchiveRestPermissions.ARCHIVE_CREATE);
        // Checked up front, so a missing index is a 404 before any job is built.
        if (!indices.exists(indexName)) {
            throw new NotFoundException("Index <" + indexName + "> not found");
        }
        final ArchiveConfig config = archiveConfigProvider.get();
        // An empty backendId means no backend is chosen yet, so archiving is refused with 400
        // instead of being started.
        if (config.backendId().isEmpty()) {
            throw new BadRequestException("No archive backend is configured");
        }
        // The generator names the archive after the index name and creation millis: index "logs_3"
        // created at t gets the name-based UUID of "logs_3/t". Archiving it again yields the same
        // id unless the index was recreated. An index with no known creation date uses 0.
        final ArchiveCreateJob job = createJobFactory.create(config, new UniqueArchiveIdGenerator(indices), true);
        try {
            // The job covers exactly this one index, with indexAction passed along to the system
            // job.
            final String jobId = systemJobManager.submit(systemJobFactory.create(List.of(indexName), indexAction, job));
            return Response.accepted(Map.of("system_job_id", jobId)).build();
        } catch (SystemJobConcurrencyException e) {
            // A concurrency refusal from submit is reported as 409 Conflict rather than as a
            // server error.
            throw new ClientErrorException("An archive job is already running", Response.Status.CONFLICT);
        }
    }
}
