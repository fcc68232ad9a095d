/*
 * Serves forwarder records over HTTP under /forwarder/forwarders. Each handler passes its real
 * work to the injected ForwarderService. Handlers that read a single forwarder or change one first
 * load or inspect it. They check Shiro permissions against the stored forwarder id, and against
 * the input profile id when a profile is involved, and only then call the service to change data.
 * The list endpoints hand the service a predicate that calls isPermitted for each forwarder, so
 * callers get back only the forwarders they may read instead of a rejection.
 */
package org.zennoren.plugins.forwarder.rest.resources;

import com.fasterxml.jackson.annotation.JsonView;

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
import org.zennoren.plugins.forwarder.db.model.ForwarderDto;
import org.zennoren.plugins.forwarder.db.model.ForwarderView;
import org.zennoren.plugins.forwarder.rest.requests.CreateForwarderRequest;
import org.zennoren.plugins.forwarder.rest.requests.UpdateForwarderRequest;
import org.zennoren.plugins.forwarder.rest.responses.ForwarderResponse;
import org.zennoren.plugins.forwarder.rest.service.ForwarderService;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;

/**
 * Every endpoint requires an authenticated Shiro subject through the class-level annotation, and
 * all bodies are read and written as JSON. Per-method permissions add to this.
 */
@Api(value = "Cloud/Forwarder/Forwarders", description = "Manage Forwarders", tags = {"cloud"})
@Path("/forwarder/forwarders")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ForwardersResource extends RestResource implements PluginRestResource {

    // The only collaborator: it does all lookups and persistence, while this class checks
    // permissions and shapes the HTTP responses.
    private final ForwarderService forwarderService;

    @Inject
    public ForwardersResource(ForwarderService forwarderService) {
        this.forwarderService = forwarderService;
    }

    @POST
    @ApiOperation("Create a Forwarder")
    @ApiResponses(value = {
            @ApiResponse(code = 400, message = "A Forwarder already exists with node_id"),
            @ApiResponse(code = 404, message = "Could not find Input Profile"),
    })
    @RequiresPermissions("forwarders:create")
    @AuditEvent(type = "forwarder:forwarder:create")
    public Response create(@ApiParam(name = "JSON Body") final CreateForwarderRequest request) {
        // A forwarder may be created without an input profile. Only when a profile is named must
        // the caller be able to read it, and this check runs before the service stores anything.
        // The forwarders:create permission itself comes from the annotation and is checked before
        // the method body runs.
        if(request.inputProfileId().isPresent()){
            checkPermission("inputprofiles:read", request.inputProfileId().get());
        }
        // The created DTO is returned with status 200, not 201.
        final ForwarderDto created = forwarderService.create(request);
        return Response.ok().entity(created).build();
    }

    @PUT
    @Path("/{forwarderId}")
    @ApiOperation("Update a Forwarder")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Forwarder"),
            @ApiResponse(code = 404, message = "Could not find Input Profile")
    })
    @AuditEvent(type = "forwarder:forwarder:update")
    public Response update(@ApiParam(name = "forwarderId", required = true) @PathParam("forwarderId") String forwarderId,
                           @ApiParam(name = "JSON Body") final UpdateForwarderRequest request) {
        // Update has no @RequiresPermissions annotation, so both checks here are its only
        // authorization. Both must pass before the update, and the profile check runs first.
        if(request.inputProfileId().isPresent()){
            checkPermission("inputprofiles:read", request.inputProfileId().get());
        }
        // The lookup turns the path value into the stored forwarder's id for the edit check, and
        // it happens before any write. forwarderService.update still receives the raw path value.
        checkPermission("forwarders:edit", forwarderService.get(forwarderId).forwarder().id());
        final ForwarderDto updated = forwarderService.update(forwarderId, request);
        return Response.ok().entity(updated).build();
    }

    @GET
    @ApiOperation("Get all Forwarders")
    @JsonView(ForwarderView.HttpView.class)
    public PaginatedResponse<ForwarderDto> list(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("15") int perPage,
                                                @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query,
                                                @ApiParam(name = "sort", value = "The field to sort the result on", required = true, allowableValues = "title,description,hostname,created_at,last_seen_at")
                                                @DefaultValue("title") @QueryParam("sort") String sort,
                                                @ApiParam(name = "order", value = "The sort direction", allowableValues = "asc, desc")
                                                @DefaultValue("asc") @QueryParam("order") String order,
                                                @ApiParam(name = "state", value = "Filter by Forwarder state", allowableValues = "connected, disconnected, any")
                                                @QueryParam("state") @DefaultValue("any") String state) {
        // The service evaluates the predicate for each forwarder, so unreadable forwarders are
        // dropped instead of failing the request. The defaults are page 1, 15 per page, sorted by
        // title ascending, and state any. The state is passed through as a string for the service
        // to interpret.
        return forwarderService.findPaginatedWithState(query, page, perPage, order, sort, (forwarder) ->
                        isPermitted("forwarders:read", forwarder.id()),
                state);
    }

    @GET
    @Path("/pending_configuration")
    @ApiOperation("Get non-configured Forwarders")
    @JsonView(ForwarderView.HttpView.class)
    public PaginatedResponse<ForwarderDto> pendingConfiguration(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("0") int perPage,
                                                @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query,
                                                @ApiParam(name = "sort", value = "The field to sort the result on", required = true, allowableValues = "title,description,hostname,created_at,last_seen_at")
                                                @DefaultValue("created_at") @QueryParam("sort") String sort,
                                                @ApiParam(name = "order", value = "The sort direction", allowableValues = "asc, desc")
                                                @DefaultValue("asc") @QueryParam("order") String order) {
        // Pending means no input profile is assigned, and the same read check applies to each
        // forwarder. This endpoint defaults to per_page 0 and sorts by created_at. It takes no
        // state filter, so it calls findPaginated instead of findPaginatedWithState.
        return forwarderService.findPaginated(query, page, perPage, order, sort, (forwarder) ->
                forwarder.inputProfileId().isPresent() == false && isPermitted("forwarders:read", forwarder.id()));
    }

    @GET
    @Path("/{forwarderId}")
    @ApiOperation("Get a specific Forwarder")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Forwarder"),
    })
    @JsonView(ForwarderView.HttpView.class)
    public ForwarderResponse get(@ApiParam(name = "forwarderId", required = true) @PathParam("forwarderId") final String forwarderId) {
        // The path value may be a node id, so the found forwarder's id is used in the permission check.
        final ForwarderResponse response = forwarderService.get(forwarderId);
        checkPermission("forwarders:read", response.forwarder().id());
        return response;
    }

    // Unlike get, this path looks the value up only as a node id.
    @GET
    @Path("/byNodeId/{forwarderId}")
    @ApiOperation("Get a specific Forwarder")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Forwarder"),
    })
    @JsonView(ForwarderView.HttpView.class)
    public ForwarderResponse getByNodeId(@ApiParam(name = "forwarderId", required = true) @PathParam("forwarderId") final String forwarderId) {
        // The path value is looked up as a node id. The found forwarder's id is used in the read
        // permission check.
        final ForwarderResponse response = forwarderService.getByNodeId(forwarderId);
        checkPermission("forwarders:read", response.forwarder().id());
        return response;
    }

    @DELETE
    @Path("/{forwarderId}")
    @ApiOperation("Delete a Forwarder")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Forwarder"),
    })
    @AuditEvent(type = "forwarder:forwarder:delete")
    public Response delete(@ApiParam(name = "forwarderId", required = true)
                           @PathParam("forwarderId") final String forwarderId) throws NotFoundException {
        // The forwarder is loaded first so that both permission checks use stored ids, and the
        // lookup happens before anything is deleted.
        ForwarderResponse forwarderResponse = forwarderService.get(forwarderId);
        checkPermission("forwarders:delete", forwarderResponse.forwarder().id());
        // A forwarder that belongs to an input profile also needs inputprofiles:edit on that
        // profile. An unassigned forwarder needs only forwarders:delete.
        if(forwarderResponse.forwarder().inputProfileId().isPresent()){
            checkPermission("inputprofiles:edit", forwarderResponse.forwarder().inputProfileId().get());
        }
        // This runs only after the checks above. Like update, it gets the raw path value rather
        // than the resolved id, and the response has no body.
        forwarderService.delete(forwarderId);
        return Response.ok().build();
    }
}
