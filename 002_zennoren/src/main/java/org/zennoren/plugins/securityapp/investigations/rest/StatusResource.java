/*
 * Exposes investigation statuses over REST under /investigations/statuses in the same way as the
 * priority endpoints. Each request becomes one call on the injected StatusService, and the result
 * is returned with status 200. Every endpoint needs authentication and a security license. Listing
 * needs investigations:read, while create, update, delete and the two default operations need
 * investigations:manage and record an audit event.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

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
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.plugins.securityapp.investigations.StatusService;
import org.zennoren.plugins.securityapp.investigations.model.Status;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.database.PaginatedList;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;

@Api(value = "SecurityApp/Investigations/Statuses", description = "Manage Investigation Statuses")
@Path("/investigations/statuses")
@RequiresAuthentication
@Produces({MediaType.APPLICATION_JSON})
@RequiresLicense(message = "A valid Security license was not found.", subject = "/license/security")
public class StatusResource extends RestResource implements PluginRestResource {

    // Sole collaborator, set once by injection and used by all endpoints.
    private final StatusService statusService;

    @Inject
    public StatusResource(StatusService statusService) {
        this.statusService = statusService;
    }

    // Defaults when omitted: page 1, 15 per page, empty query, sorted on status ascending. Status
    // is the only sort field the Swagger docs list.
    @GET
    @ApiOperation("Get a list of investigation statuses")
    @RequiresPermissions("investigations:read")
    public PaginatedList<StatusResponse> listStatuses(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                      @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("15") int perPage,
                                                      @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query,
                                                      @ApiParam(name = "sort", value = "The field to sort the result on", required = true, allowableValues = "status") @DefaultValue("status") @QueryParam("sort") String sort,
                                                      @ApiParam(name = "direction", value = "The sort direction", allowableValues = "asc,desc") @DefaultValue("asc") @QueryParam("direction") String order) {

        // The service expects the direction before the sort field, the reverse of the parameter
        // list here. The final null is passed unchanged.
        return this.statusService.findPaginated(query, page, perPage, order, sort, null);
    }

    // The body is read as a raw String and handed to the service as the status text. Unlike the
    // priority endpoint, Swagger does not mark it required.
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @ApiOperation("Create a new investigation status")
    @RequiresPermissions("investigations:manage")
    @AuditEvent(type = "investigations:status:create")
    public Response create(@ApiParam(name = "Status") String value) {
        Status status = statusService.create(value);
        return Response.ok().entity(status).build();
    }

    // Overwrites status id with the raw body text and returns the Status the service gives back.
    @PUT
    @Path("/{id}")
    @Consumes({MediaType.APPLICATION_JSON})
    @ApiOperation("Update an investigation status")
    @RequiresPermissions("investigations:manage")
    @AuditEvent(type = "investigations:status:update")
    public Response update(@ApiParam(name = "id", required = true) @PathParam("id") String id,
                           @ApiParam(name = "Status") String request) {
        Status status = this.statusService.update(id, request);
        return Response.ok().entity(status).build();
    }

    // Deletes by id and answers 200 with an empty body.
    @DELETE
    @Path("/{id}")
    @Consumes({MediaType.APPLICATION_JSON})
    @ApiOperation("Delete an investigation status")
    @RequiresPermissions("investigations:manage")
    @AuditEvent(type = "investigations:status:delete")
    public Response delete(@ApiParam(name = "id", required = true) @PathParam("id") String id) {
        this.statusService.delete(id);
        return Response.ok().build();
    }

    // Makes one status the default. It shares its audit type with update and removeDefault, so the
    // audit type alone does not separate them.
    @PUT
    @Path("/{id}/default")
    @ApiOperation("Set default investigation status")
    @RequiresPermissions("investigations:manage")
    @AuditEvent(type = "investigations:status:update")
    public Response setDefault(@ApiParam(name = "id") @PathParam("id") String id) {
        Status status = this.statusService.setDefault(id);
        return Response.ok().entity(status).build();
    }

    // DELETE /default is routed here and not to delete, because JAX-RS favours the path with more
    // literal characters over the {id} template. No id is taken, so the service decides what to
    // clear.
    @DELETE
    @Path("/default")
    @ApiOperation("Remove default investigation status")
    @RequiresPermissions("investigations:manage")
    @AuditEvent(type = "investigations:status:update")
    public Response removeDefault() {
        this.statusService.removeDefault();
        return Response.ok().build();
    }
}
