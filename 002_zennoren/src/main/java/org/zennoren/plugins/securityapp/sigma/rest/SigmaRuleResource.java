/*
 * Exposes the Sigma rule REST API under /sigma/rules. The API covers single-rule create, update,
 * enable, disable, get and delete, a filtered paginated list, validation of rule text or a zip,
 * bulk actions, import, download and multipart upload. Every endpoint needs an authenticated
 * caller and a security license, plus a per-method permission or a per-id checkPermission before
 * any work is done. Each handler passes the real work to SigmaRuleService and turns its results
 * into HTTP responses. Create, update and single delete also record an entry through
 * RecentActivityService under the event-definition type. Service error lists come back as HTTP 400
 * with a SigmaRuleValidationResponse body.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.Map;
import java.util.Set;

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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.zennoren.grn.GRNTypes;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.zennoren.plugins.securityapp.sigma.SigmaRuleListItem;
import org.zennoren.plugins.securityapp.sigma.SigmaRuleParsingException;
import org.zennoren.plugins.securityapp.sigma.SigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;
import org.zennoren.plugins.views.startpage.recentActivities.RecentActivityService;
import org.zennoren.security.UserContext;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;
import org.graylog2.shared.security.RestrictToLeader;

@Api(value = "Sigma/Rules", description = "Manage Sigma Rules")
@Path("/sigma/rules")
@RequiresAuthentication
@Produces(MediaType.APPLICATION_JSON)
@RequiresLicense(message = "A valid Security license was not found.",
                 subject = "/license/security")
public class SigmaRuleResource extends RestResource implements PluginRestResource {
    /**
     * Does all rule parsing, validation, storage and bulk work; this class only checks permissions
     * and maps the service's results and exceptions to HTTP status codes.
     */
    private final SigmaRuleService ruleService;

    /**
     * Keeps the recent-activity feed for rules, with entries keyed by rule id and typed as
     * GRNTypes.EVENT_DEFINITION.
     */
    private final RecentActivityService recentActivityService;

    @Inject
    public SigmaRuleResource(final SigmaRuleService ruleService,
                             final RecentActivityService recentActivityService) {
        this.ruleService = ruleService;
        this.recentActivityService = recentActivityService;
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Create a Sigma Rule")
    @ApiResponses(value = {
        @ApiResponse(code = 400, message = "A Sigma rule already exists with id or name"),
        @ApiResponse(code = 400, message = "The supplied sigma rule is invalid")
    })
    @RequiresPermissions("sigma_rules:create")
    @AuditEvent(type = "sigma:rule:create")
    public Response create(@ApiParam(name = "JSON Body") RuleRequestResponse ruleRequest,
                           @Context UserContext userContext) {
        // The rule source is validated before anything is stored, so a rule with any validation
        // message returns 400 with the full message list and nothing is created.
        final List<String> errors = ruleService.validate(ruleRequest.ruleSource());
        if (!errors.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).entity(SigmaRuleValidationResponse.create(errors)).build();
        }

        final RuleRequestResponse created;
        try {
            // A SigmaRuleParsingException from the service becomes a 400 with a fixed message, the
            // same status as validation errors but without the message list.
            created = ruleService.create(ruleRequest, userContext.getUser());
        } catch (SigmaRuleParsingException e) {
            throw new BadRequestException("The supplied sigma rule is invalid", e);
        }

        // Recent activity is recorded only after a successful create and uses the id in the
        // service's returned object, not anything from the request body.
        recentActivityService.create(created.id(),  GRNTypes.EVENT_DEFINITION, userContext.getUser());

        return Response.ok().entity(created).build();
    }

    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/{id}")
    @ApiOperation(value = "Update a Sigma Rule")
    @ApiResponses(value = {
        @ApiResponse(code = 400, message = "A Sigma rule already exists with id or name"),
        @ApiResponse(code = 400, message = "The supplied sigma rule is invalid"),
        @ApiResponse(code = 404, message = "Could not find Sigma rule")
    })
    @AuditEvent(type = "sigma:rule:update")
    public Response update(@ApiParam(name = "id", required = true) @PathParam("id") String id,
                           @ApiParam(name = "JSON Body") RuleRequestResponse ruleRequest,
                           @Context UserContext userContext) {
        // The per-id edit permission is checked first, so a caller without rights on this rule
        // gets no validation output for it.
        checkPermission("sigma_rules:edit", id);

        final List<String> errors = ruleService.validate(ruleRequest.ruleSource());
        if (!errors.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).entity(SigmaRuleValidationResponse.create(errors)).build();
        }
        final RuleRequestResponse updated;
        try {
            // The path id says which rule is replaced; parse failures map to 400 exactly as in
            // create.
            updated = ruleService.update(id, ruleRequest, userContext.getUser());
        } catch (SigmaRuleParsingException e) {
            throw new BadRequestException("The supplied sigma rule is invalid", e);
        }

        // Recorded only when the update returned normally, so failed validations and parse errors
        // leave no activity entry.
        recentActivityService.update(updated.id(), GRNTypes.EVENT_DEFINITION, userContext.getUser());
        return Response.ok().entity(updated).build();
    }

    @PUT
    @Path("/{id}/enable")
    @ApiOperation(value = "Enables a sigma rule")
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "Could not find Sigma rule")
    })
    @AuditEvent(type = "sigma:rule:enable")
    public Response enable(@ApiParam(name = "id", required = true) @PathParam("id") String id,
                           @Context UserContext userContext) {
        checkPermission("sigma_rules:edit", id);
        // Returns the stored rule object after the change, not the request/response shape used by
        // create and update.
        final SigmaRuleDto updated = ruleService.enable(id, userContext.getUser());
        return Response.ok().entity(updated).build();
    }

    @PUT
    @Path("/{id}/disable")
    @ApiOperation(value = "Disables a sigma rule")
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "Could not find Sigma rule")
    })
    @AuditEvent(type = "sigma:rule:disable")
    public Response disable(@ApiParam(name = "id", required = true) @PathParam("id") String id) {
        checkPermission("sigma_rules:edit", id);
        // Unlike enable, the service call receives only the id and no user.
        final SigmaRuleDto updated = ruleService.disable(id);
        return Response.ok().entity(updated).build();
    }

    @GET
    @ApiOperation(value = "Get paginated Sigma Rules")
    public PaginatedResponse<SigmaRuleListItem> list(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                     @ApiParam(name = "per_page") @QueryParam("per_page") @DefaultValue("15") int perPage,
                                                     @ApiParam(name = "query") @QueryParam("query") @DefaultValue("") String query,
                                                     @ApiParam(name = "filters") @QueryParam("filters") @DefaultValue("") String filters,
                                                     @ApiParam(name = "sort", value = "The field to sort the result on",
                                                             required = true,
                                                             allowableValues = "parsed_rule.title,parsed_rule.level,parsed_rule.status,last_run," +
                                                                     "updated_at,enabled") @DefaultValue("parsed_rule.title") @QueryParam("sort") String sort,
                                                     @ApiParam(name = "direction", value = "The sort direction", allowableValues = "asc,desc") @DefaultValue("asc") @QueryParam("direction") String order) {

        // Builds one search string from the free-text query and the filter list, with semicolons
        // turned into spaces. For example, query "title:foo" and filters
        // "level:high;status:stable" give "title:foo level:high status:stable"; with both defaults
        // empty the result is a single space.
        final String combinedQuery = query + " " + filters.replace(";", " ");

        return ruleService.findPaginated(
                combinedQuery,
                page,
                perPage,
                order,
                sort, r -> isPermitted("sigma_rules:read", r.id()));
    }

    @GET
    @Path("/{id}")
    @ApiOperation(value = "Get a Sigma Rule")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Sigma rule")
    })
    public RuleRequestResponse get(@ApiParam(name = "id", required = true) @PathParam("id") String id) {
        this.checkPermission("sigma_rules:read", id);
        // Returns the rule in the same shape that create and update accept and return.
        return ruleService.getRequestResponseObject(id);
    }

    @DELETE
    @Path("/{id}")
    @ApiOperation(value = "Delete a Sigma Rule")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Sigma rule")
    })
    @AuditEvent(type = "sigma:rule:delete")
    public Response delete(@ApiParam(name = "id", required = true)
                           @PathParam("id") String id,
                           @Context UserContext userContext) throws NotFoundException {
        this.checkPermission("sigma_rules:delete", id);
        // The rule is looked up before deletion so its id and title are still available for the
        // activity entry. If no rule exists for the id, no activity is recorded, but the delete
        // call still runs.
        ruleService.getAsOptional(id)
                .ifPresent(d -> recentActivityService.delete(d.id(), GRNTypes.EVENT_DEFINITION, d.title(), userContext.getUser()));
        ruleService.delete(id);
        return Response.ok().build();
    }

    @POST
    @Path("/validate")
    @ApiOperation(value = "Validate a Sigma Rule")
    @ApiResponses(value = {
            @ApiResponse(code = 400, message = "The supplied sigma rule is invalid")
    })
    @RequiresPermissions("sigma_rules:create")
    @AuditEvent(type = "sigma:rule:create")
    public SigmaRuleValidationResponse validate(@ApiParam(name = "JSON Body") String ruleSource) {
        // Unlike create and update, validation errors here come back with a normal 200 response;
        // an empty list means the source passed.
        return SigmaRuleValidationResponse.create(ruleService.validate(ruleSource));
    }

    @POST
    @Path("/validate_zip")
    @ApiOperation(value = "Validate a zip file containing Sigma rules")
    @ApiResponses(value = {
        @ApiResponse(code = 400, message = "The supplied sigma rule is invalid")
    })
    @RequiresPermissions("sigma_rules:create")
    @AuditEvent(type = "sigma:rule:create")
    public SigmaRuleZipValidationResponse validateZip(@FormDataParam("file") FormDataBodyPart file) {
        // The whole uploaded multipart part goes to the service, which produces error lists
        // grouped per file name.
        return ruleService.validateZip(file);
    }

    @PUT
    @Path("/bulk/enable")
    @ApiOperation(value = "Bulk enable Sigma Rules")
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "Could not find Sigma rule")
    })
    @AuditEvent(type = "sigma:rule:enableBulk")
    public Response enableBulk(@ApiParam(name = "JSON Body") BulkRuleRequest bulkRequest,
                               @Context UserContext userContext) {
        // Every id is permission-checked before the service is called, so one id without edit
        // rights fails the request before any rule is enabled. A non-empty error list from the
        // service is returned as 400.
        bulkRequest.ids().forEach(id -> checkPermission("sigma_rules:edit", id));
        final List<String> errors = ruleService.performBulkAction(SigmaRuleService.BulkAction.ENABLE, bulkRequest.ids(), userContext.getUser());
        if (!errors.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).entity(SigmaRuleValidationResponse.create(errors)).build();
        }
        return Response.ok().build();
    }

    @PUT
    @Path("/bulk/disable")
    @ApiOperation(value = "Bulk disable Sigma Rules")
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "Could not find Sigma rule")
    })
    @AuditEvent(type = "sigma:rule:disableBulk")
    public Response disableBulk(@ApiParam(name = "JSON Body") BulkRuleRequest bulkRequest) {
        bulkRequest.ids().forEach(id -> checkPermission("sigma_rules:edit", id));
        // The same flow as bulk enable, except the service receives null as the user for the
        // disable action.
        final List<String> errors = ruleService.performBulkAction(SigmaRuleService.BulkAction.DISABLE, bulkRequest.ids(), null);
        if (!errors.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).entity(SigmaRuleValidationResponse.create(errors)).build();
        }
        return Response.ok().build();
    }

    @PUT
    @Path("/bulk/delete")
    @ApiOperation(value = "Bulk delete Sigma Rules")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Sigma rule")
    })
    @AuditEvent(type = "sigma:rule:deleteBulk")
    public Response deleteBulk(@ApiParam(name = "JSON Body") BulkRuleRequest bulkRequest) throws NotFoundException {
        // Each id needs delete permission, not edit; the service again receives null as the user.
        bulkRequest.ids().forEach(id -> checkPermission("sigma_rules:delete", id));
        final List<String> errors = ruleService.performBulkAction(SigmaRuleService.BulkAction.DELETE, bulkRequest.ids(), null);
        if (!errors.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).entity(SigmaRuleValidationResponse.create(errors)).build();
        }
        return Response.ok().build();
    }

    @PUT
    @Path("/bulk/add_notifications")
    @ApiOperation(value = "Bulk add notifications to Sigma Rules")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "Could not find Sigma rule")
    })
    @AuditEvent(type = "sigma:rule:addNotificationsBulk")
    public Response bulkConfigurationUpdate(@ApiParam(name = "JSON Body") BulkConfigUpdateRequest bulkRequest,
                                            @Context UserContext userContext) throws NotFoundException {
        bulkRequest.ids().forEach(id -> checkPermission("sigma_rules:edit", id));
        // The service returns its own response type; on any error only the messages are sent back
        // as 400, otherwise the full response object is returned.
        final BulkConfigUpdateResponse response = ruleService.performBulkConfigUpdate(bulkRequest, userContext.getUser());
        if (!response.errors().isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).entity(SigmaRuleValidationResponse.create(response.errors())).build();
        }
        return Response.ok().entity(response).build();
    }

    @POST
    @Path("/import")
    @ApiOperation(value = "Import Sigma rules from Github")
    @ApiResponses(value = {
            @ApiResponse(code = 400, message = "The supplied sigma rule is invalid")
    })
    @RequiresPermissions("sigma_rules:import")
    @AuditEvent(type = "sigma:rule:import")
    public Response importRules(@ApiParam(name = "JSON Body") RuleImportRequest ruleImportRequest,
                           @Context UserContext userContext) {
        // CollectionUtils.isEmpty is true for both a null and an empty rule list. In that case a
        // hand-built response with 0 successes and 1 failure is returned as 400, and the service
        // is never called.
        if (CollectionUtils.isEmpty(ruleImportRequest.rules())) {
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(RuleImportResponse.builder().successCount(0).failureCount(1).errors(List.of("At least one rule key is required.")).build()).build();
        }
        // Returned with 200 whatever the service reports; per-rule success and failure counts and
        // errors live inside the response body.
        RuleImportResponse response = ruleService.importRules(ruleImportRequest, userContext.getUser());
        return Response.ok().entity(response).build();
    }

    @GET
    @Path("/download")
    @ApiOperation(value = "Downloads the requested rules")
    @RequiresPermissions("sigma_rules:read")
    @RestrictToLeader
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @AuditEvent(type = "sigma:rule:download")
    public Response download(@ApiParam(name = "ruleIds", value = "The sigma rule ids.", required = true) @QueryParam("ruleIds") Set<String> ruleIds) {
        // A null result from the service means there was nothing to download and becomes 404;
        // otherwise the bytes are sent as an attachment named by the service.
        final MediaType mediaType = MediaType.valueOf(MediaType.APPLICATION_OCTET_STREAM);
        final SigmaRuleService.FileResponse fileResponse = ruleService.downloadRules(ruleIds);

        if (fileResponse == null) return Response.status(Response.Status.NOT_FOUND).build();

        final Response.ResponseBuilder response = Response.ok(fileResponse.output(), mediaType);
        response.header("Content-Disposition", "attachment; filename=" + fileResponse.fileName());
        return response.build();
    }

    @POST
    @Path("/upload")
    @ApiOperation(value = "Upload sigma rules")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @RequiresPermissions("sigma_rules:upload")
    @AuditEvent(type = "sigma:rule:upload")
    public Response upload(@FormDataParam("body") Map<String, RuleUploadConfiguration> fileConfigMap,
                           @FormDataParam("files") List<FormDataBodyPart> files,
                           @Context UserContext userContext) {
        // The body form part carries the configuration for the uploaded files and is required;
        // without it the request fails before the service sees the files.
        if (fileConfigMap == null) {
            throw new BadRequestException("A [body] form element containing the file upload configuration was not provided.");
        }

        RuleImportResponse response = ruleService.upload(fileConfigMap, files, userContext.getUser());

        return Response.ok().entity(response).build();
    }
}
