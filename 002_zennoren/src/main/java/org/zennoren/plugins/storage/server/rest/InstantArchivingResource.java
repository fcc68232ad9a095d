/*
 * Serves the REST endpoints under instant_archiving for reading archives, managing archiving
 * configurations, scheduling restore and deletion jobs, cancelling jobs, estimating restore size,
 * reporting job progress and listing streams. The whole class requires authentication, and each
 * handler also checks its own Shiro permission. Each handler validates or parses its request
 * input, turning bad input into 400 errors, and then hands the work to one of three injected
 * services. The only state is those service references. Restore and deletion only schedule work
 * and answer 202 Accepted at once, while progress and cancel act on jobs that are already running.
 */
package org.zennoren.plugins.storage.server.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.validation.constraints.NotNull;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.zennoren.plugins.storage.server.InstantArchivingJobProgress;
import org.zennoren.plugins.storage.server.InstantArchivingService;
import org.zennoren.plugins.storage.server.InstantArchivingStreamService;
import org.zennoren.plugins.storage.server.archive.SizeEstimate;
import org.zennoren.security.UserContext;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.PaginationParameters;
import org.graylog2.rest.models.tools.responses.PageListResponse;
import org.graylog2.shared.rest.resources.RestResource;
import org.graylog2.shared.utilities.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.apache.commons.lang3.StringUtils.isAnyBlank;
import static org.apache.commons.lang3.StringUtils.isBlank;

@Api(value = "InstantArchiving", description = "Manage Instant Archiving", tags = "cloud")
@Path("instant_archiving")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@RequiresAuthentication
public class InstantArchivingResource extends RestResource implements PluginRestResource {
    /**
     * Used only when scheduling a restore fails for a reason other than bad timestamps.
     */
    private static final Logger LOG = LoggerFactory.getLogger(InstantArchivingResource.class);

    /**
     * Handles archive lookups, restore and deletion scheduling, job cancellation, size estimates
     * and progress.
     */
    private final InstantArchivingService instantArchivingService;
    /**
     * Stores, pages, deletes and enables or disables archiving configurations.
     */
    private final InstantArchivingConfigurationService instantArchivingConfigurationService;
    /**
     * Checks stream permissions for configurations and lists the streams a user may use.
     */
    private final InstantArchivingStreamService instantArchivingStreamService;

    @Inject
    public InstantArchivingResource(InstantArchivingService instantArchivingService,
                                    InstantArchivingConfigurationService instantArchivingConfigurationService,
                                    InstantArchivingStreamService instantArchivingStreamService) {
        this.instantArchivingService = instantArchivingService;
        this.instantArchivingConfigurationService = instantArchivingConfigurationService;
        this.instantArchivingStreamService = instantArchivingStreamService;
    }

    /**
     * Paging comes entirely from paginationParams, and the service pages the result; the sort
     * query value is never passed on.
     */
    @GET
    @Path("archives")
    @ApiOperation(value = "Returns all archives")
    @RequiresPermissions("archive:read")
    public PageListResponse<InstantArchive> getArchives(@ApiParam(name = "sort", value = "The field to sort the result on", required = true, allowableValues = "archive_name")
                                                        @DefaultValue("archive_name")
                                                        @QueryParam("sort") String ignored, // unused
                                                        @ApiParam(name = "pagination parameters") @BeanParam PaginationParameters paginationParams) {
        return instantArchivingService.getArchives(paginationParams);
    }

    /**
     * The service's result is returned as it is, with no 404 mapping in this method, unlike
     * getConfig.
     */
    @GET
    @Path("archives/{archiveId}")
    @ApiOperation(value = "Get an archive by id")
    @RequiresPermissions("archive:read")
    public InstantArchive getArchive(@ApiParam("archiveId") @PathParam("archiveId") String archiveId) {
        return instantArchivingService.getArchive(archiveId);
    }

    /**
     * Create and update (PUT below) both run the same permission check and then the same save
     * call. Any difference between creating and replacing a configuration therefore depends on the
     * configuration and the service, not on this method.
     */
    @POST
    @Path("config")
    @ApiOperation(value = "Create Instant Archiving Configuration")
    @AuditEvent(type = "instant_archiving:config:create")
    @RequiresPermissions("archiveconfig:update")
    public InstantArchivingConfiguration createConfig(@Context UserContext userContext,
                                                      @ApiParam(name = "config", required = true) @NotNull InstantArchivingConfiguration configuration) {
        // Runs before save, so the configuration is stored only if this check returns without
        // throwing.
        instantArchivingStreamService.validateStreamPermissions(userContext, configuration.streamIds());
        return instantArchivingConfigurationService.save(configuration);
    }

    @GET
    @Path("config")
    @ApiOperation(value = "Return all Instant Archiving Configurations")
    @RequiresPermissions("archiveconfig:read")
    public PageListResponse<InstantArchivingConfiguration> getConfigs(@ApiParam(name = "sort", value = "The field to sort the result on", required = true, allowableValues = "archive_name")
                                                                      @DefaultValue("archive_name")
                                                                      @QueryParam("sort") String ignored, // unused
                                                                      @ApiParam(name = "pagination parameters") @BeanParam PaginationParameters paginationParams) {
        return instantArchivingConfigurationService.findPaginated(paginationParams);
    }

    /**
     * An empty Optional from the service becomes a 404 whose message names the requested id.
     */
    @GET
    @Path("config/{id}")
    @ApiOperation(value = "Get Instant Archiving Configuration")
    @RequiresPermissions("archiveconfig:read")
    public InstantArchivingConfiguration getConfig(@ApiParam(name = "id", required = true)
                                                   @PathParam("id") String configId) {
        return instantArchivingConfigurationService.get(configId)
                .orElseThrow(() -> new NotFoundException("Config with id: <" + configId + "> does not exist"));
    }

    @PUT
    @Path("config")
    @ApiOperation(value = "Update Instant Archiving Configuration")
    @AuditEvent(type = "instant_archiving:config:update")
    @RequiresPermissions("archiveconfig:update")
    public InstantArchivingConfiguration updateConfig(@Context UserContext userContext,
                                                      @ApiParam(name = "config", required = true) @NotNull InstantArchivingConfiguration configuration) {
        instantArchivingStreamService.validateStreamPermissions(userContext, configuration.streamIds());
        return instantArchivingConfigurationService.save(configuration);
    }

    /**
     * POST with a JSON set of ids rather than a DELETE. Duplicate ids collapse in the set, and an
     * empty set deletes nothing.
     */
    @POST
    @Path("config/delete")
    @ApiOperation(value = "Delete Instant Archiving Configuration")
    @AuditEvent(type = "instant_archiving:config:delete")
    @RequiresPermissions("archiveconfig:update")
    public void deleteConfigs(@ApiParam(name = "config_ids", defaultValue = "[]", required = true) @NotNull Set<String> configIds) {
        // Deletes one id at a time, so if a delete throws partway through, the ids already handled
        // stay deleted.
        configIds.forEach(instantArchivingConfigurationService::delete);
    }

    /**
     * The whole request is passed on. It carries the config_ids set and one enabled flag that is
     * applied to all of them.
     */
    @POST
    @Path("config/set_enabled_status")
    @ApiOperation(value = "Set enabled status for a list of configuration ids")
    @AuditEvent(type = "instant_archiving:config:update")
    @RequiresPermissions("archiveconfig:update")
    public void toggleConfigEnableStatus(@ApiParam(name = "set_enabled_status", defaultValue = "{\"config_ids\": [], \"enabled\": true}", required = true) @NotNull InstantArchivingSetConfigEnabledRequest enabledRequest) {
        instantArchivingConfigurationService.setEnabledStatus(enabledRequest);
    }

    /**
     * Both from and to must be ISO-8601 instants in the form Instant.parse accepts (UTC with a
     * trailing Z). batch_size defaults to 5000 and is passed on without checking.
     */
    @POST
    @Path("jobs/restore")
    @ApiOperation(value = "Restores the requested Archives")
    @AuditEvent(type = "instant_archiving:job:restore")
    @RequiresPermissions("archive:restore")
    public Response restore(@ApiParam(name = "archives", defaultValue = "{ \"archives\": [], \"stream_filter\": []}") InstantArchiveRestoreBulkRequest restoreBulkRequest,
                            @ApiParam(name = "from") @QueryParam("from") String from,
                            @ApiParam(name = "to") @QueryParam("to") String to,
                            @ApiParam(name = "batchSize") @QueryParam("batch_size") @DefaultValue("5000") int batchSize
                            ) {
        // Only null is rejected here. An empty or malformed value gets past this check and fails
        // in Instant.parse, which also yields a 400.
        if (from == null || to == null) {
            throw new BadRequestException("Required <from> or <to> parameter missing");
        }

        // Read before the try block so that the failure log and error message below can name the
        // archives.
        final var archives = restoreBulkRequest.archives();

        try {
            final var fromInstant = Instant.parse(from);
            final var toInstant = Instant.parse(to);

            // schedule the restore processes so we can immediately return a response
            instantArchivingService.scheduleArchiveRestores(archives, fromInstant, toInstant, restoreBulkRequest.streamFilter(), batchSize);
        } catch (DateTimeParseException e) {
            // Must be caught before the general Exception handler, so that a bad timestamp gives a
            // 400 rather than a 500.
            throw new BadRequestException("Parsing from/to timestamps failed", e);
        } catch (Exception e) {
            // Any other failure while parsing or scheduling is logged with its stack trace and
            // returned as a 500 that carries the archives and the cause message.
            LOG.warn("Failed to schedule archive restore for archives: {}", archives, e);
            throw new InternalServerErrorException(StringUtils.f("Failed to schedule archive restore for archives %s: %s", archives, e.getMessage()), e);
        }

        // 202 means the restore was scheduled, not that it has finished. Progress is read from
        // jobs/progress.
        return Response.accepted().build();
    }

    /**
     * The job trigger id from the path goes to the service as given, and the reply is 202 whatever
     * the job's state.
     */
    @DELETE
    @Path("jobs/{jobId}")
    @ApiOperation(value = "Cancel specified instant archiving job")
    @RequiresPermissions("archive:restore")
    @Produces(MediaType.APPLICATION_JSON)
    @AuditEvent(type = "instant_archiving:trigger:cancel")
    public Response cancel(@ApiParam(name = "jobId", required = true) @PathParam("jobId") String jobTriggerId) {
        instantArchivingService.cancelJob(jobTriggerId);
        return Response.accepted().build();
    }

    /**
     * All three parameters are required. isAnyBlank rejects null, empty and whitespace-only values
     * alike.
     */
    @GET
    @Path("size_estimate")
    @ApiOperation(value = "Get estimate for the size of an archive")
    @RequiresPermissions("archive:restore")
    public SizeEstimate restoreEstimate(@ApiParam(name = "archive_id", required = true) @QueryParam("archive_id") String archiveId,
                                        @ApiParam(name = "from", required = true) @QueryParam("from") String from,
                                        @ApiParam(name = "to", required = true) @QueryParam("to") String to) throws NotFoundException {
        if (isAnyBlank(archiveId, from, to)) {
            throw new BadRequestException("Missing required query parameters <archive_id>, <from>, or <to>");
        }

        try {
            // If either instant fails to parse, the result is a 400 whose message carries the
            // parser's message, without the exception attached as cause.
            return instantArchivingService.estimateSize(archiveId, Instant.parse(from), Instant.parse(to));
        } catch (DateTimeParseException e) {
            throw new BadRequestException(StringUtils.f("Invalid date format given for <from> or <to>: %s", e.getLocalizedMessage()));
        }
    }

    /**
     * Returns a small object such as {"in_progress": 2, "progress": [...]} for two job entries,
     * where in_progress is just the list size.
     */
    @GET
    @Path("jobs/progress")
    @ApiOperation(value = "Get archive progress")
    @RequiresPermissions("archive:restore")
    public Map<String, Object> progress() {
        final List<InstantArchivingJobProgress> progress = instantArchivingService.getProgress();
        return Map.of("in_progress", progress.size(), "progress", progress);
    }

    /**
     * Two modes. A ranged delete needs from and to and removes data in that window. A full delete
     * ignores the range, and only a full delete may also set wipe_restores.
     */
    @POST
    @Path("jobs/delete")
    @ApiOperation(value = "Delete data from the requested Archives")
    @AuditEvent(type = "instant_archiving:job:delete")
    @RequiresPermissions("archive:delete")
    public Response delete(@ApiParam(name = "archives", defaultValue = "{ \"archives\": [] }") InstantArchiveDeletionBulkRequest archiveDeletionBulkRequest,
                            @ApiParam(name = "from") @QueryParam("from") String from,
                            @ApiParam(name = "to") @QueryParam("to") String to,
                            @ApiParam(name = "full_delete") @QueryParam("full_delete") boolean fullDelete,
                            @ApiParam(name = "wipe_restores") @QueryParam("wipe_restores") boolean wipeRestores) {

        // Missing boolean query params bind as false, so a request without full_delete must supply
        // both timestamps. Blank means null, empty or whitespace.
        if(!fullDelete && (isBlank(from) || isBlank(to))) {
            throw new BadRequestException("Required <from> or <to> parameter missing");
        }

        // For example, wipe_restores=true with full_delete absent gives a 400, while
        // wipe_restores=true with full_delete=true passes.
        if (wipeRestores && !fullDelete) {
            throw new BadRequestException("wipe_restores only works in combination with full_delete");
        }

        // Stay null for a full delete, and the service receives them that way together with
        // fullDelete=true.
        Instant fromInstant = null;
        Instant toInstant = null;

        // The timestamps are parsed only in ranged mode, so any from or to sent with
        // full_delete=true is never parsed or checked.
        if(!fullDelete) {
            try {
                fromInstant = Instant.parse(from);
                toInstant = Instant.parse(to);
            } catch (DateTimeParseException e) {
                throw new BadRequestException("Parsing from/to timestamps failed", e);
            }
        }

        // Unlike restore, scheduling errors are not caught here and propagate to the framework.
        instantArchivingService.scheduleArchiveDeletions(archiveDeletionBulkRequest.archives(), fromInstant, toInstant, fullDelete, wipeRestores);
        return Response.accepted().build();
    }

    /**
     * Deletes one restored copy, identified by the archive id and the restore operation id, and
     * answers 204 No Content when the service call returns normally.
     */
    @DELETE
    @Path("archives/{archiveId}/restored/{restoredOperationId}")
    @ApiOperation(value = "Delete restored Archive")
    @AuditEvent(type = "instant_archiving:restored_archive:delete")
    @RequiresPermissions("archive:delete")
    public Response deleteRestoredArchive(@ApiParam(name = "archiveId", required = true) @PathParam("archiveId") String archiveId,
                                          @ApiParam(name = "restoredOperationId", required = true) @PathParam("restoredOperationId") String restoredOperationId) {

        this.instantArchivingService.deleteRestoredArchive(archiveId, restoredOperationId);

        return Response.noContent().build();
    }

    /**
     * The user context is passed so the service can pick the streams for the caller.
     */
    @GET
    @Path("streams")
    @ApiOperation(value = "Get available streams associated with instant archiving configurations that configures them")
    @RequiresPermissions("archiveconfig:read")
    public List<InstantArchivingStreamService.InstantArchivingStream> getInstantArchivingStreams(@Context UserContext userContext) {
        return instantArchivingStreamService.getAvailableStreams(userContext);
    }
}
