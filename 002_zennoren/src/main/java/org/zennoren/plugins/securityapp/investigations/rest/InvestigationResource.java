/*
 * REST endpoints under /investigations for listing, reading, creating, editing, archiving and
 * deleting investigations and for managing their notes and evidence. Each method checks one
 * investigation permission through Shiro, on top of the class-wide authentication and license
 * requirements. It then hands the request to the single injected InvestigationService and wraps
 * the result. Mutating endpoints record an audit event. Bulk operations and edits report problems
 * as the service's list of error strings in an UpdateInvestigationResponse, while single actions
 * such as delete or archive reply with an empty 200.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.plugins.securityapp.investigations.InvestigationService;
import org.zennoren.plugins.securityapp.investigations.model.Investigation;
import org.zennoren.plugins.views.search.permissions.SearchUser;
import org.zennoren.security.UserContext;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;

/**
 * API for managing, pulling, and updating investigations to edit/view
 */
@SuppressWarnings("unused")
@Api(value = "SecurityApp/Investigations", description = "Manage Investigations")
@Path("/investigations")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@RequiresLicense(message = "A valid Security license was not found.", subject = "/license/security")
public class InvestigationResource extends RestResource implements PluginRestResource {
    /**
     * The only collaborator; the resource keeps no other state between requests.
     */
    private final InvestigationService investigationService;

    @Inject
    public InvestigationResource(InvestigationService investigationService) {
        this.investigationService = investigationService;
    }

    /**
     * Lists one page, by default page 1 with 15 items, filtered by free text, filters and archive
     * state.
     */
    @GET
    @ApiOperation(value = "Get a paginated list of existing investigations")
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_READ)
    public PaginatedResponse<InvestigationListItem> listInvestigations(
            @ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
            @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("15") int perPage,
            @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query,
            @ApiParam(name = "filters") @QueryParam("filters") @DefaultValue("") String filters,
            @ApiParam(name = "sort",
                    value = "The field to sort the result on",
                    required = true,
                    allowableValues = "name") @DefaultValue("name") @QueryParam("sort") String sort,
            @ApiParam(name = "direction",
                    value = "The sort direction",
                    allowableValues = "asc,desc") @DefaultValue("asc") @QueryParam("direction") String order,
            @ApiParam(name = "archived") @QueryParam("archived") @DefaultValue("false") boolean archived
    ) {
        // Merges free text and semicolon-separated filters into one space-separated query string,
        // e.g. query "phishing" and filters "status:open;priority:2" give "phishing status:open
        // priority:2"; with both empty the result is a single space.
        String combinedQuery = query + " " + filters.replace(";", " ");
        // The service takes the direction before the sort field, the reverse of the parameter
        // order above; both are strings, so swapping them would still compile. The predicate keeps
        // only investigations whose archived flag equals the query flag, so the default false
        // leaves archived ones out.
        return investigationService.findPaginated(
                combinedQuery,
                page,
                perPage,
                order,
                sort,
                inv -> inv.archived() == archived
        );
    }

    /**
     * JAX-RS prefers literal paths over the {id} template, so GET /investigations/users and
     * /investigations/teams reach their own methods rather than this one.
     */
    @GET
    @Path("/{id}")
    @ApiOperation(value = "Get a detailed view of an investigation")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "No such investigation"),
    })
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_READ)
    public InvestigationDetails getInvestigation(@ApiParam(name = "id", required = true)
                                              @PathParam("id") String id, @Context SearchUser searchUser) {
        // The caller's subject and SearchUser are passed along with the id; building the detail
        // view, and any 404, is up to the service.
        return investigationService.getInvestigation(id, getSubject(), searchUser);
    }

    /**
     * Same literal-over-template rule: PUT /investigations/archive goes to bulkArchive, not here
     * with the id "archive".
     */
    @PUT
    @Path("/{id}")
    @ApiOperation(value = "Edit an existing investigation")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "No such investigation"),
    })
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_EDIT)
    @AuditEvent(type = "investigations:investigation:update")
    public UpdateInvestigationResponse editInvestigation(@ApiParam(name = "id", required = true)
                                                         @PathParam("id") String id,
                                                         @ApiParam(name = "JSON Body") UpdateInvestigationRequest editRequest) {
        // Whatever error strings the service returns are passed back unchanged in the response
        // body.
        final List<String> errors = investigationService.editInvestigation(id, editRequest);
        return UpdateInvestigationResponse.builder().errors(errors).build();
    }

    /**
     * Mapped to PUT on the collection root itself, beside POST create; the body wraps the
     * individual update requests.
     */
    @PUT
    @ApiOperation(value = "Edit multiple existing investigations")
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_EDIT)
    @AuditEvent(type = "investigations:investigation:bulkUpdate")
    public UpdateInvestigationResponse bulkEditInvestigations(@ApiParam(name = "JSON Body") BulkUpdateRequests editRequests) {
        // Only requests() of the wrapper reaches the service, unlike bulkArchive, which hands over
        // the whole BulkUpdateRequests.
        final List<String> errors = investigationService.bulkEditInvestigations(editRequests.requests());
        return UpdateInvestigationResponse.builder().errors(errors).build();
    }

    /**
     * Consumes JSON and passes the current user's id to the service with the request; the reply
     * body is the stored Investigation model, not an InvestigationDetails view.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Create a new investigation")
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_CREATE)
    @AuditEvent(type = "investigations:investigation:create")
    public Response create(@ApiParam(name = "JSON Body") CreateInvestigationRequest createRequest,
                           @Context UserContext userContext
    ) {
        final Investigation savedInvestigation = investigationService.createInvestigation(createRequest, userContext.getUserId());
        return Response.ok().entity(savedInvestigation).build();
    }

    /**
     * Removes one investigation by id and answers 200 with an empty body.
     */
    @DELETE
    @Path("/{investigationId}")
    @ApiOperation(value = "Deletes an existing investigation")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "No such investigation"),
    })
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_DELETE)
    @AuditEvent(type = "investigations:investigation:delete")
    public Response deleteInvestigation(@ApiParam(name = "investigationId", required = true)
                                        @PathParam("investigationId") String investigationId,
                                        @Context UserContext userContext) {
        investigationService.deleteInvestigation(investigationId);
        return Response.ok().build();
    }

    /**
     * Bulk delete uses PUT with the ids in the JSON body; the service returns one list of error
     * strings for the whole batch.
     */
    @PUT
    @Path("/bulk/delete")
    @ApiOperation(value = "Bulk delete investigations")
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_DELETE)
    @AuditEvent(type = "investigations:investigation:bulkDelete")
    public UpdateInvestigationResponse bulkDeleteInvestigations(
        @ApiParam(name = "JSON Body") BulkInvestigationRequest request
    ) {
        final List<String> errors = investigationService.deleteInvestigations(request.ids());
        return UpdateInvestigationResponse.builder().errors(errors).build();
    }

    /**
     * The archive segment is converted with Boolean.valueOf, so only "true" (any case) archives;
     * "false" or any other text such as "yes" unarchives.
     */
    @PUT
    @Path("/archive/{id}/{archive}")
    @ApiOperation(value = "Change the archive status of an investigation")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "No such investigation"),
    })
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_ARCHIVE)
    @AuditEvent(type = "investigations:investigation:archive")
    public Response archive(@ApiParam(name = "id", required = true)
                            @PathParam("id") String id,
                            @ApiParam(name = "archive", required = true)
                            @PathParam("archive") boolean archive) {
        investigationService.archive(id, archive);
        return Response.ok().build();
    }

    @PUT
    @Path("/archive")
    @ApiOperation(value = "Change the archive status of multiple investigations")
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_ARCHIVE)
    @AuditEvent(type = "investigations:investigation:bulkArchive")
    public UpdateInvestigationResponse bulkArchive(@ApiParam(name = "JSON Body") BulkUpdateRequests requests) {
        // The whole BulkUpdateRequests object goes to the service, and its error strings come back
        // in the response.
        final List<String> errors = investigationService.bulkArchive(requests);
        return UpdateInvestigationResponse.builder().errors(errors).build();
    }

    @POST
    @Path("/{investigationId}/notes")
    @ApiOperation(value = "Adds a new note to an investigation")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "No such investigation"),
    })
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_EDIT)
    @AuditEvent(type = "investigations:note:create")
    public Response addNewNote(@ApiParam(name = "investigationId", required = true)
                                                                @PathParam("investigationId") String investigationId,
                                                                @ApiParam(name = "note") String note,
                                                                @Context UserContext userContext) {
        investigationService.addNewNote(investigationId, note, userContext.getUserId());
        return Response.ok().build();
    }

    /**
     * Same body rule as addNewNote: the new note text is the unannotated body string, and the
     * current user's id goes to the service with both path ids.
     */
    @PUT
    @Path("/{investigationId}/notes/{noteId}")
    @ApiOperation(value = "Edits an existing note of an investigation")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "No such note and/or investigation"),
    })
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_EDIT)
    @AuditEvent(type = "investigations:note:update")
    public Response editNote(@ApiParam(name = "investigationId", required = true)
                                                              @PathParam("investigationId") String investigationId,
                                                              @ApiParam(name = "noteId", required = true)
                                                              @PathParam("noteId") String noteId,
                                                              @ApiParam(name = "note") String note,
                                                              @Context UserContext userContext) {
        investigationService.editNote(investigationId, noteId, note, userContext.getUserId());
        return Response.ok().build();
    }

    /**
     * Removes a note by investigation and note id; 404 is documented for either one being unknown.
     */
    @DELETE
    @Path("/{investigationId}/notes/{noteId}")
    @ApiOperation(value = "Deletes an existing note from an investigation")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "No such note and/or investigation"),
    })
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_EDIT)
    @AuditEvent(type = "investigations:note:delete")
    public Response deleteNote(@ApiParam(name = "investigationId", required = true)
                               @PathParam("investigationId") String investigationId,
                               @ApiParam(name = "noteId", required = true)
                               @PathParam("noteId") String noteId,
                               @Context UserContext userContext) {
        investigationService.deleteNote(investigationId, noteId);
        return Response.ok().build();
    }

    /**
     * Evidence add for one investigation. It records the same investigations:investigation:update
     * audit type as editInvestigation and the other evidence endpoints.
     */
    @PUT
    @Path("/evidence/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Add evidence to an existing investigation")
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_EDIT)
    @AuditEvent(type = "investigations:investigation:update")
    public UpdateInvestigationResponse addEvidence(@ApiParam(name = "id", required = true)
                                                        @PathParam("id") String id,
                                                        @ApiParam(name = "JSON Body") UpdateEvidenceRequest request,
                                                        @Context SearchUser searchUser) {
        // The service builds the whole UpdateInvestigationResponse from the request, the caller's
        // subject and the SearchUser.
        return this.investigationService.addEvidence(id, request, getSubject(), searchUser);
    }
    /**
     * Overload of addEvidence for several investigations. JAX-RS tells the two apart by path and
     * Java by parameter list, and this path has no id, so the body is all the service gets besides
     * the caller's subject and SearchUser.
     */
    @PUT
    @Path("/bulk/evidence/add")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Add evidence to multiple investigations")
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_EDIT)
    @AuditEvent(type = "investigations:investigation:update")
    public UpdateInvestigationResponse addEvidence(@ApiParam(name = "JSON Body") BulkAddEvidenceRequest request,
                                                        @Context SearchUser searchUser) {
        return this.investigationService.addEvidence(request, getSubject(), searchUser);
    }

    /**
     * The literal prefix /evidence/update keeps this route apart from /evidence/{id}, whose
     * template matches only one segment after /evidence.
     */
    @PUT
    @Path("/evidence/update/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Update evidence for an existing investigation")
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_EDIT)
    @AuditEvent(type = "investigations:investigation:update")
    public UpdateInvestigationResponse updateEvidence(@ApiParam(name = "id", required = true)
                                                        @PathParam("id") String id,
                                                        @ApiParam(name = "JSON Body") UpdateEvidenceRequest request,
                                                        @Context SearchUser searchUser) {
        return this.investigationService.updateEvidence(id, request, getSubject(), searchUser);
    }

    /**
     * The reply is an empty 200, unlike the add and update evidence routes, which return the
     * service's UpdateInvestigationResponse.
     */
    @PUT
    @Path("/evidence/remove/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Remove evidence from an existing investigation")
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_EDIT)
    @AuditEvent(type = "investigations:investigation:update")
    public Response removeEvidence(@ApiParam(name = "id", required = true)
                                                      @PathParam("id") String id,
                                                      @ApiParam(name = "JSON Body") UpdateEvidenceRequest request,
                                                      @Context SearchUser searchUser) {
        this.investigationService.removeEvidence(id, request);
        return Response.ok().build();
    }

    /**
     * Lists the users the service treats as visible to the current user, wrapped in UsersResponse.
     */
    @GET
    @Path("/users")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Retrieve list of users available to be assigned to investigations")
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_READ)
    public UsersResponse getInvestigationUsers(@Context UserContext userContext) {
        return UsersResponse.create(investigationService.getVisibleUsers(userContext.getUser()));
    }

    /**
     * Same as the users lookup, but for the teams visible to the current user.
     */
    @GET
    @Path("/teams")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Retrieve list of teams available to be assigned to investigations")
    @RequiresPermissions(InvestigationPermissions.INVESTIGATIONS_READ)
    public TeamsResponse getInvestigationTeams(@Context UserContext userContext) {
        return TeamsResponse.create(investigationService.getVisibleTeams(userContext.getUser()));
    }
}
