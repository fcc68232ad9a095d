/*
 * Exposes asset source configurations over REST under /assets/sources, with list, fetch, create,
 * update, delete and connection-test endpoints. Each endpoint hands its work to the injected
 * AssetSourceBackendService and wraps the result as JSON. The class-level annotations require an
 * authenticated caller and a valid security license on every call. Listing and fetching need
 * asset:read, while everything else needs asset:edit. The create, update and delete endpoints emit
 * audit events, and the three test endpoints are marked as not auditable.
 */
package org.zennoren.plugins.securityapp.asset.sources.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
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
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.plugins.securityapp.asset.sources.AssetSourceBackendService;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetSourceBackendDto;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.audit.jersey.NoAuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;

/**
 * These annotations hold for every method below: authentication and the license check run before
 * any endpoint body, and all responses are JSON.
 */
@Api(value = "SecurityApp/Assets/Sources", description = "Manage Asset Sources")
@Path("/assets/sources")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@RequiresLicense(message = "A valid Security license was not found.", subject = "/license/security")
public class AssetSourceBackendResource extends RestResource implements PluginRestResource {
    /**
     * This service is the only collaborator; the resource keeps no state of its own beyond this
     * reference.
     */
    private final AssetSourceBackendService sourceService;

    @Inject
    public AssetSourceBackendResource(AssetSourceBackendService sourceService) {
        this.sourceService = sourceService;
    }

    /**
     * Paging defaults to page 1 with 15 items, sorted by title ascending, when the client omits
     * those query parameters.
     */
    @GET
    @ApiOperation(value = "Get a paginated list of existing asset sources")
    @RequiresPermissions("asset:read")
    public PaginatedResponse<AssetSourceBackendDto> listAssets(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                               @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("15") int perPage,
                                                               @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query,
                                                               @ApiParam(name = "filters") @QueryParam("filters") @DefaultValue("") String filters,
                                                               @ApiParam(name = "sort", value = "The field to sort the result on", required = true, allowableValues = "title") @DefaultValue("title") @QueryParam("sort") String sort,
                                                               @ApiParam(name = "direction", value = "The sort direction", allowableValues = "asc,desc") @DefaultValue("asc") @QueryParam("direction") String order) {
        // Free-text query and filters are merged into one search string, with filter terms
        // separated by semicolons turned into spaces; for example query "web" and filters
        // "type:x;owner:y" become "web type:x owner:y".
        String combinedQuery = query + " " + filters.replace(";", " ");
        // The sort direction is passed ahead of the sort field, and the last argument is always
        // null from this endpoint.
        return sourceService.findPaginated(combinedQuery, page, perPage, order, sort, null);
    }

    @GET
    @Path("/{sourceId}")
    @ApiOperation(value = "Get a single existing asset source")
    @RequiresPermissions("asset:read")
    public Response getSource(@ApiParam(name = "sourceId", required = true) @PathParam("sourceId") String sourceId) {

        // Answers 200 with the source stored under this id, or 404 when there is none.
        return Response.ok()
                .entity(sourceService.get(sourceId)
                        .orElseThrow(() -> new NotFoundException("Could not find asset source " + sourceId)))
                .build();
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Create a new asset source")
    @RequiresPermissions("asset:edit")
    @AuditEvent(type = "assets:source:create")
    public Response create(@ApiParam(name = "JSON Body") AssetSourceBackendDto request) {
        // The body of the 200 response is whatever the service hands back for the created source,
        // not the request as sent.
        final AssetSourceBackendDto source = sourceService.create(request);
        return Response.ok().entity(source).build();
    }

    @PUT
    @Path("/{sourceId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Update an asset source")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "No such asset source")
    })
    @RequiresPermissions("asset:edit")
    @AuditEvent(type = "assets:source:update")
    public Response update(@ApiParam(name = "sourceId", required = true) @PathParam("sourceId") String sourceId,
                           @ApiParam(name = "JSON Body") AssetSourceBackendDto request) {
        // The id comes from the path and the new content from the body; the response echoes the
        // DTO the service returns.
        final AssetSourceBackendDto source = sourceService.update(sourceId, request);
        return Response.ok().entity(source).build();
    }

    @DELETE
    @Path("/{sourceId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Delete an asset source")
    @RequiresPermissions("asset:edit")
    @AuditEvent(type = "assets:source:delete")
    public Response delete(@ApiParam(name = "sourceId", required = true) @PathParam("sourceId") String sourceId) {
        // Answers 200 with an empty body once the service call returns; any exception from the
        // service propagates to the framework instead.
        sourceService.delete(sourceId);
        return Response.ok().build();
    }

    @POST
    @Path("/test")
    @ApiOperation(value = "Test asset source connection")
    @RequiresPermissions("asset:edit")
    @NoAuditEvent("Test resource - doesn't change any data")
    public Response testNewConnection(@ApiParam(name = "JSON Body") AssetSourceBackendDto request) {
        // Tests a configuration taken straight from the request body, so a source can be checked
        // before it is saved; the service's result becomes the response entity.
        return Response.ok(sourceService.testConnection(request)).build();
    }

    @POST
    @Path("/bulk/test")
    @ApiOperation(value = "Test multiple asset source connections")
    @RequiresPermissions("asset:edit")
    @NoAuditEvent("Test resource - doesn't change any data")
    public BulkAssetSourceBackendTestResponse bulkTestConnections(@ApiParam(name = "JSON Body") BulkAssetSourceBackendRequest request) {
        // The body carries a list of ids, and the service's per-entry boolean map is returned
        // directly for Jackson to serialize.
        return sourceService.testConnections(request);
    }

    @GET
    @Path("/{sourceId}/test")
    @ApiOperation(value = "Test asset source connection")
    @RequiresPermissions("asset:edit")
    @NoAuditEvent("Test resource - doesn't change any data")
    public Response testExistingConnection(@ApiParam(name = "sourceId", required = true) @PathParam("sourceId") String sourceId) {
        // Tests a source already stored under this id, reached with GET rather than POST because
        // no body is needed.
        return Response.ok(sourceService.testConnection(sourceId)).build();
    }
}
