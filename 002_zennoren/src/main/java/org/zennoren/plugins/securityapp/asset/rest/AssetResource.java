/*
 * Exposes CRUD endpoints under /assets that pass straight through to AssetService. Every call must
 * be authenticated, pass the class-level license check, and hold the asset permission named on the
 * method. The list endpoint merges its free-text query and semicolon-separated filters into one
 * query string before paging. Create, update and delete are tagged with the matching asset audit
 * event type, so the formatter in AssetAuditEventTypes renders them.
 */
package org.zennoren.plugins.securityapp.asset.rest;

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
import org.zennoren.plugins.securityapp.asset.AssetService;
import org.zennoren.plugins.securityapp.asset.model.AssetDto;
import org.zennoren.plugins.securityapp.asset.model.AssetResponse;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;

/**
 * The class-level annotations apply to every method: authentication, JSON output and the license
 * check run before any permission check on the method itself.
 */
@Api(value = "SecurityApp/Assets", description = "Manage Assets")
@Path("/assets")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@RequiresLicense(
        message = "A valid Security license was not found.",
        subject = "/license/security")
public class AssetResource extends RestResource implements PluginRestResource {

    /**
     * Holds no state of its own; each endpoint forwards to this service.
     */
    private final AssetService assetService;

    @Inject
    public AssetResource(AssetService assetService) {
        this.assetService = assetService;
    }

    /**
     * The service receives order (the "direction" value) before sort, the reverse of the order the
     * parameters are declared here, so check the argument positions when changing either
     * signature.
     */
    @GET
    @ApiOperation("Get a paginated list of existing assets")
    @RequiresPermissions(AssetPermissions.ASSET_READ)
    public PaginatedResponse<AssetResponse> listAssets(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                                     @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("15") int perPage,
                                                                     @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query,
                                                                     @ApiParam(name = "filters") @QueryParam("filters") @DefaultValue("") String filters,
                                                                     @ApiParam(name = "sort",
                                                                             value = "The field to sort the result on",
                                                                             required = true,
                                                                             allowableValues = "name,description") @DefaultValue("name") @QueryParam("sort") String sort,
                                                                     @ApiParam(name = "direction",
                                                                             value = "The sort direction",
                                                                             allowableValues = "asc,desc") @DefaultValue("asc") @QueryParam("direction") String order) {

        // Filters become space-separated terms appended after the query; query "web" with filters
        // "a:1;b:2" gives "web a:1 b:2", and with both left at their defaults the result is a
        // single space.
        String combinedQuery = query + " " + filters.replace(";", " ");

        return assetService.findPaginated(combinedQuery, page, perPage, order, sort, null);
    }

    @GET
    @Path("/{id}")
    @ApiOperation(value = "Get a detailed view of an asset by ID")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "No such asset")
    })
    @RequiresPermissions(AssetPermissions.ASSET_READ)
    public AssetResponse getAssetById(@ApiParam(name = "id", required = true) @PathParam("id") String id) {
        // Whatever the service returns or throws for an unknown id becomes the response; this
        // method adds no lookup of its own.
        return assetService.getAsset(id);
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Create a new asset")
    @RequiresPermissions(AssetPermissions.ASSET_CREATE)
    @AuditEvent(type = AssetAuditEventTypes.ASSET_CREATE)
    public Response create(@ApiParam(name = "JSON Body")  AssetDto request) {
        // Responds with 200 and the DTO the service returns, not the request body, so any fields
        // set during creation are visible to the client and to the audit formatter's
        // response_entity paths.
        AssetDto assetDto = assetService.createAsset(request);
        return Response.ok()
                .entity(assetDto)
                .build();
    }

    @PUT
    @Path("/{id}")
    @ApiOperation(value = "Edit an existing asset")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "No such asset")
    })
    @RequiresPermissions(AssetPermissions.ASSET_EDIT)
    @AuditEvent(type = AssetAuditEventTypes.ASSET_UPDATE)
    public void editAsset(@ApiParam(name = "id", required = true) @PathParam("id") String id,
                          @ApiParam(name = "JSON Body") AssetDto assetDto) {
        // A void resource method answers 204 No Content, so the audit formatter's response_entity
        // paths have nothing to read here and depend on the path id and request body.
        assetService.update(id, assetDto);
    }

    @DELETE
    @Path("/{id}")
    @ApiOperation(value = "Delete an existing asset")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "No such asset")
    })
    @RequiresPermissions(AssetPermissions.ASSET_DELETE)
    @AuditEvent(type = AssetAuditEventTypes.ASSET_DELETE)
    public void deleteAsset(@ApiParam(name = "id", required = true) @PathParam("id") String id) {
        // Returns 204 on success; any not-found handling happens inside the service.
        assetService.delete(id);
    }
}
