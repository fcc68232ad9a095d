/*
 * Exposes investigation priorities over REST under /investigations/priorities, turning each HTTP
 * request into one call on the injected PriorityService and returning the result with status 200.
 * Every endpoint inherits the class-level checks: the caller must be authenticated and a security
 * license must be present. Listing then needs investigations:read, while every change needs
 * investigations:manage and records an audit event. The resource itself inspects nothing in the
 * request bodies and holds no state besides the service.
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
import org.zennoren.plugins.securityapp.common.model.Priority;
import org.zennoren.plugins.securityapp.common.rest.PrioritizeRequest;
import org.zennoren.plugins.securityapp.investigations.PriorityService;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.database.PaginatedList;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;

@Api(value = "SecurityApp/Investigations/Priorities", description = "Manage Investigation Priorities")
@Path("/investigations/priorities")
@RequiresAuthentication
@Produces({MediaType.APPLICATION_JSON})
@RequiresLicense(message = "A valid Security license was not found.", subject = "/license/security")
public class PriorityResource extends RestResource implements PluginRestResource {

    // The only collaborator, set once by injection and shared by all endpoints.
    private final PriorityService priorityService;

    @Inject
    public PriorityResource(PriorityService priorityService) {
        this.priorityService = priorityService;
    }

    // Defaults when a query parameter is omitted: page 1, 15 per page, empty query, sorted on
    // priority ascending. Swagger marks sort as required, but the @DefaultValue means a missing
    // sort still arrives as "priority".
    @GET
    @ApiOperation("Get a list of investigation priorities")
    @RequiresPermissions("investigations:read")
    public PaginatedList<PriorityResponse> listPriorities(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                          @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("15") int perPage,
                                                          @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query,
                                                          @ApiParam(name = "sort", value = "The field to sort the result on", required = true, allowableValues = "text,priority") @DefaultValue("priority") @QueryParam("sort") String sort,
                                                          @ApiParam(name = "direction", value = "The sort direction", allowableValues = "asc,desc") @DefaultValue("asc") @QueryParam("direction") String order) {

        // The service takes the direction before the sort field, the reverse of the declared
        // parameter order here, so swapping them would pass "asc" as a field name. The trailing
        // null is passed through unchanged.
        return this.priorityService.findPaginated(query, page, perPage, order, sort, null);
    }

    // The JSON body is read as a plain String rather than bound to an object, and that text goes
    // to the service as is. The stored Priority the service returns becomes the response entity.
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @ApiOperation("Create a new investigation priority")
    @RequiresPermissions("investigations:manage")
    @AuditEvent(type = "investigations:priority:create")
    public Response create(@ApiParam(name = "priority", required = true) String value) {
        Priority priority = priorityService.create(value);
        return Response.ok().entity(priority).build();
    }

    // Replaces the value of priority id with the raw body text, as create does, and returns the
    // Priority the service gives back.
    @PUT
    @Path("/{id}")
    @Consumes({MediaType.APPLICATION_JSON})
    @ApiOperation("Update an investigation priority")
    @RequiresPermissions("investigations:manage")
    @AuditEvent(type = "investigations:priority:update")
    public Response update(@ApiParam(name = "id", required = true) @PathParam("id") String id,
                           @ApiParam(name = "priority", required = true) String value) {
        Priority priority = this.priorityService.update(id, value);
        return Response.ok().entity(priority).build();
    }

    // Changes the weights of existing priorities in one call, with the body bound to a
    // PrioritizeRequest. This shares its audit type with update, setDefault and removeDefault, so
    // the audit type alone does not tell these apart.
    @POST
    @Path("/reprioritize")
    @Consumes({MediaType.APPLICATION_JSON})
    @ApiOperation("Reprioritize the weight of existing priorities")
    @RequiresPermissions("investigations:manage")
    @AuditEvent(type = "investigations:priority:update")
    public Response updatePriorities(@ApiParam(name = "priorities", required = true) PrioritizeRequest request) {
        this.priorityService.updatePriorities(request);
        // Echoes the request back rather than the stored priorities, so a client that needs the
        // resulting order must list them again.
        return Response.ok(request).build();
    }

    // Removes one priority by id and answers 200 with an empty body.
    @DELETE
    @Path("/{id}")
    @Consumes({MediaType.APPLICATION_JSON})
    @ApiOperation("Delete an investigation priority")
    @RequiresPermissions("investigations:manage")
    @AuditEvent(type = "investigations:priority:delete")
    public Response delete(@ApiParam(name = "id", required = true) @PathParam("id") String id) {
        this.priorityService.delete(id);
        return Response.ok().build();
    }

    // Carries no @Consumes because the id comes only from the path and there is no body. Returns
    // the Priority the service reports.
    @PUT
    @Path("/{id}/default")
    @ApiOperation("Set default investigation priority")
    @RequiresPermissions("investigations:manage")
    @AuditEvent(type = "investigations:priority:update")
    public Response setDefault(@ApiParam(name = "id", required = true) @PathParam("id") String id) {
        Priority priority = this.priorityService.setDefault(id);
        return Response.ok().entity(priority).build();
    }

    // DELETE /default is routed here and not to delete, because JAX-RS prefers the path with more
    // literal characters over the {id} template.
    @DELETE
    @Path("/default")
    @ApiOperation("Remove default investigation priority")
    @RequiresPermissions("investigations:manage")
    @AuditEvent(type = "investigations:priority:update")
    public Response removeDefault() {
        // Takes no id, so the service decides what to clear; answers 200 with an empty body.
        this.priorityService.removeDefault();
        return Response.ok().build();
    }
}
