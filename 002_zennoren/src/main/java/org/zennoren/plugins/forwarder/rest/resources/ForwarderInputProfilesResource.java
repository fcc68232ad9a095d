/*
 * Serves REST endpoints for input profiles and for the forwarder inputs nested under each profile:
 * create, read, update and delete. Every handler first enforces permissions, then delegates to
 * either the profile service or the input service, and returns the DTO it gets back. Authorisation
 * has three layers: class-level authentication, optional `@RequiresPermissions` type-level checks,
 * and `checkPermission`/`isPermitted` calls against specific profile or input ids. Every input
 * read goes through `maskPasswords`, which passes each input DTO to the masking helper with a
 * callback into this resource's own permission check. As a result, masking follows the caller's
 * permissions.
 */
package org.zennoren.plugins.forwarder.rest.resources;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.HashMap;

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
import org.zennoren.plugins.forwarder.db.model.ForwarderInputDto;
import org.zennoren.plugins.forwarder.db.model.ForwarderInputProfileDto;
import org.zennoren.plugins.forwarder.rest.requests.CreateForwarderInputProfileRequest;
import org.zennoren.plugins.forwarder.rest.requests.CreateForwarderInputRequest;
import org.zennoren.plugins.forwarder.rest.requests.UpdateForwarderInputProfileRequest;
import org.zennoren.plugins.forwarder.rest.service.ForwarderInputProfileService;
import org.zennoren.plugins.forwarder.rest.service.ForwarderInputService;
import org.zennoren.plugins.forwarder.rest.service.impl.ForwarderInputMasking;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.rest.resources.system.inputs.AbstractInputsResource;
import org.graylog2.shared.inputs.MessageInputFactory;

@Api(value = "Cloud/Forwarder/ForwarderInputProfiles", description = "Manage Forwarder Input Profiles", tags = {"cloud"})
@Path("/forwarder/profiles")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ForwarderInputProfilesResource extends AbstractInputsResource implements PluginRestResource {

    // Backs the profile-level endpoints: create, update, list, get and delete of profiles.
    private final ForwarderInputProfileService forwarderInputProfileService;
    // Backs the endpoints under `/{inputProfileId}/inputs`, including the generated sample input.
    private final ForwarderInputService forwarderInputService;
    private final MessageInputFactory messageInputFactory;
    // Used only through `maskPasswords`, on the input list and single-input read endpoints.
    private final ForwarderInputMasking forwarderInputMasking;

    @Inject
    public ForwarderInputProfilesResource(ForwarderInputProfileService forwarderInputProfileService,
                                          ForwarderInputService forwarderInputService,
                                          MessageInputFactory messageInputFactory,
                                          ForwarderInputMasking forwarderInputMasking) {
        // The base inputs resource is given the factory's map of available input types; being a
        // `super` call, it must come before the field assignments.
        super(messageInputFactory.getAvailableInputs());
        this.forwarderInputProfileService = forwarderInputProfileService;
        this.forwarderInputService = forwarderInputService;
        this.messageInputFactory = messageInputFactory;
        this.forwarderInputMasking = forwarderInputMasking;
    }

    // No id-specific check is possible here because the profile has no id until the service
    // creates it, so only the type-level `inputprofiles:create` permission guards this endpoint.
    @POST
    @ApiOperation("Create an Input Profile")
    @RequiresPermissions("inputprofiles:create")
    @AuditEvent(type = "forwarder:input_profile:create")
    public Response create(@ApiParam(name = "JSON Body") CreateForwarderInputProfileRequest request) {
        ForwarderInputProfileDto created = forwarderInputProfileService.create(request);
        return Response.ok().entity(created).build();
    }

    @PUT
    @Path("/{inputProfileId}")
    @ApiOperation("Update an Input Profile")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Input Profile")
    })
    @AuditEvent(type = "forwarder:input_profile:update")
    public Response update(@ApiParam(name = "inputProfileId", required = true) @PathParam("inputProfileId") String inputProfileId,
                           @ApiParam(name = "JSON Body") UpdateForwarderInputProfileRequest request) {
        // There is no `@RequiresPermissions` on this method; the only authorisation is this
        // instance check on the profile id, which aborts the request before the service is
        // reached.
        checkPermission("inputprofiles:edit", inputProfileId);
        ForwarderInputProfileDto updated = forwarderInputProfileService.update(inputProfileId, request);
        return Response.ok().entity(updated).build();
    }

    @GET
    @ApiOperation("Get all Input Profiles")
    public PaginatedResponse<ForwarderInputProfileDto> list(
            @ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
            @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("15") int perPage,
            @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query) {
        // The predicate runs once per profile with the caller's permissions, so only profiles the
        // caller may read are returned. Missing query parameters become page 1, 15 per page and an
        // empty query string.
        return forwarderInputProfileService.findPaginated(query, page, perPage,
                inputProfileDto -> isPermitted("inputprofiles:read", inputProfileDto.id()));
    }

    @GET
    @Path("/{inputProfileId}")
    @ApiOperation("Get a specific Input Profile")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Input Profile")
    })
    public ForwarderInputProfileDto get(@ApiParam(name = "inputProfileId", required = true) @PathParam("inputProfileId") String inputProfileId) {
        // The permission check comes before the lookup, so a caller without read rights on this id
        // is refused before any lookup happens.
        checkPermission("inputprofiles:read", inputProfileId);
        return forwarderInputProfileService.get(inputProfileId);
    }

    @DELETE
    @Path("/{inputProfileId}")
    @ApiOperation("Delete an Input Profile")
    @ApiResponses(value = {
            @ApiResponse(code = 400, message = "Can not delete input profile, because it is still in use by at least one Forwarder."),
            @ApiResponse(code = 404, message = "Could not find Input Profile")
    })
    @AuditEvent(type = "forwarder:input_profile:delete")
    public Response delete(@ApiParam(name = "inputProfileId", required = true) @PathParam("inputProfileId") String inputProfileId) {
        // The 400 and 404 outcomes documented above come from the service's delete; this method
        // only checks `inputprofiles:delete` on the id first.
        checkPermission("inputprofiles:delete", inputProfileId);
        forwarderInputProfileService.delete(inputProfileId);
        return Response.ok().build();
    }

    @POST
    @Path("/{inputProfileId}/inputs")
    @ApiOperation("Create a Forwarder Input")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Input Profile")
    })
    @RequiresPermissions("forwarderinputs:create")
    @AuditEvent(type = "forwarder:forwarder_input:create")
    public Response create(@ApiParam(name = "inputProfileId", required = true) @PathParam("inputProfileId") String inputProfileId,
                           @ApiParam(name = "JSON Body") CreateForwarderInputRequest request) {
        // Adding an input counts as editing its profile, so the caller needs the type-level
        // `forwarderinputs:create` permission and also edit rights on this particular profile.
        checkPermission("inputprofiles:edit", inputProfileId);
        ForwarderInputDto created = forwarderInputService.create(inputProfileId, request);
        return Response.ok().entity(created).build();
    }

    @PUT
    @Path("/{inputProfileId}/inputs/{forwarderInputId}")
    @ApiOperation("Update a Forwarder Input")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Input Profile"),
            @ApiResponse(code = 404, message = "Could not find Forwarder Input")
    })
    @AuditEvent(type = "forwarder:forwarder_input:update")
    public Response update(@ApiParam(name = "inputProfileId", required = true) @PathParam("inputProfileId") String inputProfileId,
                           @ApiParam(name = "forwarderInputId", required = true) @PathParam("forwarderInputId") String forwarderInputId,
                           @ApiParam(name = "JSON Body") CreateForwarderInputRequest request) {
        // Both the input and its parent profile must be editable; the checks run in this order,
        // and either failure stops the update before the service is called. The create-request
        // type doubles as the update body.
        checkPermission("forwarderinputs:edit", forwarderInputId);
        checkPermission("inputprofiles:edit", inputProfileId);
        ForwarderInputDto updated = forwarderInputService.update(inputProfileId, forwarderInputId, request);
        return Response.ok().entity(updated).build();
    }

    @GET
    @Path("/{inputProfileId}/inputs")
    @ApiOperation("Get all Forwarder Inputs")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Input Profile")
    })
    public PaginatedResponse<ForwarderInputDto> list(@ApiParam(name = "inputProfileId", required = true) @PathParam("inputProfileId") String inputProfileId,
                                                     @ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                     @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("15") int perPage,
                                                     @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query) {
        // An input is kept only if the caller may read both the profile it records in
        // `inputProfileId()` and the input itself. Each kept input is then masked. For example, if
        // 3 inputs match but one belongs to an unreadable profile, 2 masked inputs come back.
        return forwarderInputService.findPaginatedForInputProfile(inputProfileId, query, page, perPage,
                inputDto -> isPermitted("inputprofiles:read", inputDto.inputProfileId()) &&
                        isPermitted("forwarderinputs:read", inputDto.id()),
                this::maskPasswords);
    }

    @GET
    @Path("/{inputProfileId}/inputs/{forwarderInputId}")
    @ApiOperation("Get a specific Forwarder Input")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Input Profile"),
            @ApiResponse(code = 404, message = "Could not find Forwarder Input")
    })
    public ForwarderInputDto getInput(@ApiParam(name = "inputProfileId", required = true) @PathParam("inputProfileId") String inputProfileId,
                                      @ApiParam(name = "forwarderInputId", required = true) @PathParam("forwarderInputId") String forwarderInputId) {
        // Only read rights on the input id are checked here; the service lookup uses both ids, and
        // the result is masked before it is returned.
        checkPermission("forwarderinputs:read", forwarderInputId);
        return maskPasswords(forwarderInputService.get(inputProfileId, forwarderInputId));
    }

    @DELETE
    @Path("/{inputProfileId}/inputs/{forwarderInputId}")
    @ApiOperation("Delete a Forwarder Input")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Input Profile"),
            @ApiResponse(code = 404, message = "Could not find Forwarder Input")
    })
    @AuditEvent(type = "forwarder:forwarder_input:delete")
    public Response deleteInput(@ApiParam(name = "inputProfileId", required = true) @PathParam("inputProfileId") String inputProfileId,
                                @ApiParam(name = "forwarderInputId", required = true) @PathParam("forwarderInputId") String forwarderInputId) {
        // Deleting an input needs edit rights on the profile and delete rights on the input; both
        // checks run before the service deletes anything.
        checkPermission("inputprofiles:edit", inputProfileId);
        checkPermission("forwarderinputs:delete", forwarderInputId);
        forwarderInputService.delete(inputProfileId, forwarderInputId);
        return Response.ok().build();
    }

    /**
     * Create a sample Random HTTP message input.
     */
    @POST
    @Path("/{inputProfileId}/inputs/createSampleInput")
    @ApiOperation("Create a sample Random HTTP input.")
    @Consumes(MediaType.WILDCARD)
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Input Profile")
    })
    @RequiresPermissions("forwarderinputs:create")
    @AuditEvent(type = "forwarder:forwarder_input:create")
    public Response createSampleInput(@ApiParam(name = "inputProfileId", required = true) @PathParam("inputProfileId") String inputProfileId) {
        // This runs after the type-level `forwarderinputs:create` check; like the regular input
        // creation, it also needs edit rights on the target profile.
        checkPermission("inputprofiles:edit", inputProfileId);

        // A `HashMap` is used because `override_source` is stored with a null value, which
        // `Map.of` or Guava's `ImmutableMap` would reject.
        final HashMap<String, Object> configuration = new HashMap<>();
        configuration.put("sleep", 250);
        configuration.put("override_source", null);
        configuration.put("source", "example.org");
        configuration.put("sleep_deviation", 30);
        configuration.put("throttling_allowed", false);

        // The input type is given as a fully qualified class name string; the title and
        // configuration above form the rest of a normal create request.
        final CreateForwarderInputRequest input = CreateForwarderInputRequest.builder()
                .title("Random HTTP")
                .configuration(configuration)
                .type("org.graylog2.inputs.random.FakeHttpMessageInput")
                .build();

        // This goes through the same service call as the regular create endpoint, so the same
        // profile lookup and 404 behaviour apply.
        return Response.ok().entity(forwarderInputService.create(inputProfileId, input)).build();
    }

    // Adapts this resource's `isPermitted(permission, id)` into the callback the masking helper
    // expects, so masking decisions are made against the current caller's permissions.
    private ForwarderInputDto maskPasswords(ForwarderInputDto forwarderInputDto) {
        return this.forwarderInputMasking.maskPasswords(forwarderInputDto, (permission, id) -> this.isPermitted(permission, id));
    }
}
