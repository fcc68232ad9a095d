/*
 * REST endpoints to list, read, create, update and delete the import mappings that belong to one
 * asset source, whose id is the sourceId path segment. Each call hands off to
 * AssetImportBackendService. Reads need ASSET_READ, and changes need ASSET_EDIT and record an
 * audit event. The class-level annotations also demand an authenticated caller and a valid license
 * on every call.
 */
package org.zennoren.plugins.securityapp.asset.sources.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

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
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.plugins.securityapp.asset.rest.AssetAuditEventTypes;
import org.zennoren.plugins.securityapp.asset.rest.AssetPermissions;
import org.zennoren.plugins.securityapp.asset.sources.AssetImportBackendService;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackendDto;
import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackendRequest;

/**
 * The import configurations (mappings) of one asset source.
 */
@Api(value = "SecurityApp/Assets/Sources/Imports", description = "Manage Asset Import Mappings")
@Path("/assets/sources/{sourceId}/imports")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@RequiresLicense(message = "A valid Security license was not found.", subject = "/license/security")
public class AssetImportBackendResource extends RestResource implements PluginRestResource {
    /**
     * Does all the storage work; this resource only maps HTTP calls onto it.
     */
    private final AssetImportBackendService importBackendService;

    @Inject
    public AssetImportBackendResource(AssetImportBackendService importBackendService) {
        this.importBackendService = importBackendService;
    }

    @GET
    @ApiOperation("Get a paginated list of the source's import mappings")
    @RequiresPermissions(AssetPermissions.ASSET_READ)
    public PaginatedResponse<AssetImportBackendDto> list(@ApiParam(name = "sourceId", required = true) @PathParam("sourceId") String sourceId,
                                                         @ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                         @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("15") int perPage,
                                                         @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query,
                                                         @ApiParam(name = "sort") @DefaultValue("title") @QueryParam("sort") String sort,
                                                         @ApiParam(name = "direction", allowableValues = "asc,desc") @DefaultValue("asc") @QueryParam("direction") String order) {
        // With no query parameters this asks for page 1 with 15 entries, an empty query, sorted by
        // title ascending. The service takes direction before sort field, the reverse of the
        // parameter order here. The sourceId restricts the list to this source's mappings.
        return importBackendService.findPaginatedForSource(sourceId, query, page, perPage, order, sort, null);
    }

    @GET
    @Path("/{importId}")
    @ApiOperation("Get an import mapping")
    @RequiresPermissions(AssetPermissions.ASSET_READ)
    public AssetImportBackendDto get(@ApiParam(name = "sourceId", required = true) @PathParam("sourceId") String sourceId,
                                     @ApiParam(name = "importId", required = true) @PathParam("importId") String importId) {
        // The mapping is looked up by id alone, and then kept only if its assetSourceId matches
        // the path. A mapping that exists under another source therefore gives the same 404 as an
        // unknown id.
        return importBackendService.get(importId)
                .filter(dto -> sourceId.equals(dto.assetSourceId()))
                .orElseThrow(() -> new NotFoundException("No such asset import backend."));
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation("Create an import mapping for the source")
    @RequiresPermissions(AssetPermissions.ASSET_EDIT)
    @AuditEvent(type = AssetAuditEventTypes.IMPORT_BACKEND_CREATE)
    public Response create(@ApiParam(name = "sourceId", required = true) @PathParam("sourceId") String sourceId,
                           @ApiParam(name = "JSON Body") AssetImportBackendRequest request) {
        // The path's sourceId is passed with the body, so the new mapping is created under the
        // source in the URL; the stored result is returned with status 200.
        return Response.ok(importBackendService.create(sourceId, request)).build();
    }

    @PUT
    @Path("/{importId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation("Update an import mapping")
    @RequiresPermissions(AssetPermissions.ASSET_EDIT)
    @AuditEvent(type = AssetAuditEventTypes.IMPORT_BACKEND_UPDATE)
    public Response update(@ApiParam(name = "sourceId", required = true) @PathParam("sourceId") String sourceId,
                           @ApiParam(name = "importId", required = true) @PathParam("importId") String importId,
                           @ApiParam(name = "JSON Body") AssetImportBackendRequest request) {
        // Only importId and the body reach the service; the sourceId from the path is not passed
        // on.
        return Response.ok(importBackendService.update(importId, request)).build();
    }

    @DELETE
    @Path("/{importId}")
    @ApiOperation("Delete an import mapping")
    @RequiresPermissions(AssetPermissions.ASSET_EDIT)
    @AuditEvent(type = AssetAuditEventTypes.IMPORT_BACKEND_DELETE)
    public Response delete(@ApiParam(name = "sourceId", required = true) @PathParam("sourceId") String sourceId,
                           @ApiParam(name = "importId", required = true) @PathParam("importId") String importId) {
        // Only importId reaches the service; the sourceId from the path is not passed on. Success
        // returns an empty 200 response.
        importBackendService.delete(importId);
        return Response.ok().build();
    }
}
