/*
 * REST endpoints under /assets/priorities turn HTTP calls into PriorityService calls and wrap what
 * comes back. Apart from that one service they keep no state. Listing needs read permission, while
 * create, rename and reorder need edit and delete needs the delete permission. Each write records
 * an audit event, and reorder is logged under the same update type as rename.
 */
package org.zennoren.plugins.securityapp.asset.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.database.PaginatedList;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.plugins.securityapp.asset.PriorityService;
import org.zennoren.plugins.securityapp.common.model.Priority;
import org.zennoren.plugins.securityapp.common.rest.PrioritizeRequest;

/**
 * Asset priorities: list, create (raw text body), rename, reorder and delete. Reorder and delete
 * rewrite the assets holding the changed values.
 */
@Api(value = "SecurityApp/Assets/Priorities", description = "Manage Asset Priorities")
@Path("/assets/priorities")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@RequiresLicense(message = "A valid Security license was not found.", subject = "/license/security")
public class PriorityResource extends RestResource implements PluginRestResource {
    private final PriorityService priorityService;

    @Inject
    public PriorityResource(PriorityService priorityService) {
        this.priorityService = priorityService;
    }

    /**
     * Sort accepts text or priority and defaults to priority ascending, with page 1 of 15 entries
     * when no paging is given.
     */
    @GET
    @ApiOperation("Get a list of asset priorities")
    @RequiresPermissions(AssetPermissions.ASSET_READ)
    public PaginatedResponse<Priority> listPriorities(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                      @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("15") int perPage,
                                                      @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query,
                                                      @ApiParam(name = "sort", allowableValues = "text,priority") @DefaultValue("priority") @QueryParam("sort") String sort,
                                                      @ApiParam(name = "direction", allowableValues = "asc,desc") @DefaultValue("asc") @QueryParam("direction") String order) {
        // No filter is passed, so the page holds what the query and sort select, and it is wrapped
        // under the "priorities" key.
        final PaginatedList<Priority> priorities = priorityService.findPaginated(query, page, perPage, order, sort, null);
        return PaginatedResponse.create("priorities", priorities);
    }

    /**
     * The body is bound as the raw string, so a plain body of High becomes the text High, and
     * whatever create returns is sent back as the entity.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation("Create a new asset priority")
    @RequiresPermissions(AssetPermissions.ASSET_EDIT)
    @AuditEvent(type = AssetAuditEventTypes.PRIORITY_CREATE)
    public Response create(@ApiParam(name = "priority", required = true) String value) {
        return Response.ok().entity(priorityService.create(value)).build();
    }

    /**
     * The priority is renamed by its path id, and the service's return value becomes the response
     * body.
     */
    @PUT
    @Path("/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation("Rename an asset priority")
    @RequiresPermissions(AssetPermissions.ASSET_EDIT)
    @AuditEvent(type = AssetAuditEventTypes.PRIORITY_UPDATE)
    public Response update(@ApiParam(name = "id", required = true) @PathParam("id") String id,
                           @ApiParam(name = "priority", required = true) String value) {
        return Response.ok().entity(priorityService.update(id, value)).build();
    }

    /**
     * This fixed path takes POST, so it does not clash with the PUT and DELETE handlers on /{id}.
     */
    @POST
    @Path("/reprioritize")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation("Reorder the existing asset priorities")
    @RequiresPermissions(AssetPermissions.ASSET_EDIT)
    @AuditEvent(type = AssetAuditEventTypes.PRIORITY_UPDATE)
    public Response updatePriorities(@ApiParam(name = "priorities", required = true) PrioritizeRequest request) {
        priorityService.updatePriorities(request);
        // The response echoes the request as received instead of reading the stored priorities
        // back.
        return Response.ok(request).build();
    }

    /**
     * The handler answers 200 with no body once the service call returns.
     */
    @DELETE
    @Path("/{id}")
    @ApiOperation("Delete an asset priority")
    @RequiresPermissions(AssetPermissions.ASSET_DELETE)
    @AuditEvent(type = AssetAuditEventTypes.PRIORITY_DELETE)
    public Response delete(@ApiParam(name = "id", required = true) @PathParam("id") String id) {
        priorityService.delete(id);
        return Response.ok().build();
    }
}
