/*
 * REST endpoints under /assets/categories connect DBCategoryService, which stores the category
 * documents, with AssetService, which changes assets. The list endpoint pages through the store.
 * Create saves a new document and turns the unique-index DuplicateKeyException into a 400. Rename
 * and delete first load the category by id, returning 404 if it is absent, and then change the
 * category document and the assets that name it, in opposite orders.
 */
package org.zennoren.plugins.securityapp.asset.rest;

import com.mongodb.DuplicateKeyException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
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
import org.zennoren.plugins.securityapp.asset.AssetService;
import org.zennoren.plugins.securityapp.asset.model.Category;
import org.zennoren.plugins.securityapp.asset.model.DBCategoryService;

import static org.graylog2.shared.utilities.StringUtils.f;

/**
 * Asset categories: list, create (raw text body), rename and delete. Assets hold category names, so
 * rename and delete rewrite the assets in that category.
 */
@Api(value = "SecurityApp/Assets/Categories", description = "Manage Asset Categories")
@Path("/assets/categories")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@RequiresLicense(message = "A valid Security license was not found.", subject = "/license/security")
public class CategoryResource extends RestResource implements PluginRestResource {
    private final DBCategoryService dbCategoryService;
    private final AssetService assetService;

    @Inject
    public CategoryResource(DBCategoryService dbCategoryService, AssetService assetService) {
        this.dbCategoryService = dbCategoryService;
        this.assetService = assetService;
    }

    /**
     * Listing needs read permission, while create and rename need edit and delete needs the delete
     * permission; each write records its own audit event type.
     */
    @GET
    @ApiOperation("Get a list of asset categories")
    @RequiresPermissions(AssetPermissions.ASSET_READ)
    public PaginatedResponse<Category> listCategories(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                      @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("15") int perPage,
                                                      @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query,
                                                      @ApiParam(name = "sort") @DefaultValue("category") @QueryParam("sort") String sort,
                                                      @ApiParam(name = "direction", allowableValues = "asc,desc") @DefaultValue("asc") @QueryParam("direction") String order) {
        // The defaults return page 1 with 15 entries, sorted by category ascending, and the query
        // follows DBCategoryService's search keys.
        return PaginatedResponse.create("categories", dbCategoryService.findPaginated(query, page, perPage, order, sort));
    }

    /**
     * The body is bound as the raw string, so a body of Servers names the category Servers, while
     * a JSON-quoted body keeps its quote marks in the name.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation("Create a new asset category")
    @RequiresPermissions(AssetPermissions.ASSET_EDIT)
    @AuditEvent(type = AssetAuditEventTypes.CATEGORY_CREATE)
    public Response create(@ApiParam(name = "category", required = true) String value) {
        try {
            return Response.ok().entity(dbCategoryService.save(Category.builder().category(value).build())).build();
        } catch (DuplicateKeyException e) {
            // The unique category index raises this when the exact name is taken; case counts, so
            // "servers" is still accepted when "Servers" exists.
            throw new BadRequestException(f("Category '%s' already exists", value));
        }
    }

    @PUT
    @Path("/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation("Rename an asset category")
    @RequiresPermissions(AssetPermissions.ASSET_EDIT)
    @AuditEvent(type = AssetAuditEventTypes.CATEGORY_UPDATE)
    public Response update(@ApiParam(name = "id", required = true) @PathParam("id") String id,
                           @ApiParam(name = "category", required = true) String value) {
        final Category existing = dbCategoryService.get(id).orElseThrow(() -> new NotFoundException("Unable to find category to update"));
        final Category updated;
        try {
            // The category document is renamed before any asset is touched, so a duplicate name
            // ends the request with every asset unchanged.
            updated = dbCategoryService.save(existing.toBuilder().category(value).build());
        } catch (DuplicateKeyException e) {
            throw new BadRequestException(f("Category '%s' already exists", value));
        }
        // Assets are found by the old name from the loaded document, and each one is moved from
        // the old name to the new; for example, renaming "Servers" to "Hosts" moves every asset in
        // "Servers" to "Hosts".
        assetService.getWithCategory(existing.category())
                .forEach(assetId -> assetService.updateCategory(assetId, existing.category(), value));
        return Response.ok().entity(updated).build();
    }

    @DELETE
    @Path("/{id}")
    @ApiOperation("Delete an asset category")
    @RequiresPermissions(AssetPermissions.ASSET_DELETE)
    @AuditEvent(type = AssetAuditEventTypes.CATEGORY_DELETE)
    public Response delete(@ApiParam(name = "id", required = true) @PathParam("id") String id) {
        final Category existing = dbCategoryService.get(id).orElseThrow(() -> new NotFoundException("Unable to find category to delete"));
        // Assets are cleared first, with null as the new category, and the document is deleted
        // last, so if an asset update throws, the category document remains.
        assetService.getWithCategory(existing.category())
                .forEach(assetId -> assetService.updateCategory(assetId, existing.category(), null));
        dbCategoryService.delete(id);
        return Response.ok().build();
    }
}
