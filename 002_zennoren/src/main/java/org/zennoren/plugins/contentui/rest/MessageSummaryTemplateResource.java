/*
 * Serves REST endpoints under message_summary_template to list, fetch, create, update and delete
 * MessageSummaryTemplate records through MessageSummaryTemplateDbService, in the pattern of the
 * sibling resources: unknown ids give 404, a template_id clash gives 400, bad input gives 400 and
 * other MongoDB failures give 500.
 */
package org.zennoren.plugins.contentui.rest;

import com.mongodb.DuplicateKeyException;
import com.mongodb.MongoException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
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
import javax.ws.rs.ServerErrorException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.contentui.ContentUiAuditEventTypes;
import org.zennoren.plugins.contentui.ContentUiPermissions;
import org.zennoren.plugins.contentui.MessageSummaryTemplate;
import org.zennoren.plugins.contentui.MessageSummaryTemplateDbService;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;

/**
 * The class-level Shiro annotations apply to every endpoint below, so each call needs an
 * authenticated subject and a valid license for the /license/security subject, on top of the
 * method's own permission.
 */
@Api(value = "MessageSummaryTemplate", description = "Manage Message Summary Templates")
@Path("message_summary_template")
@Produces(MediaType.APPLICATION_JSON)
@RequiresAuthentication
@RequiresLicense(message = "Could not retrieve Message Summary Templates. A valid Security license was not found.",
        subject = "/license/security")
public class MessageSummaryTemplateResource extends RestResource implements PluginRestResource {
    /**
     * Used only where a MongoException becomes a 500, so the stack trace stays in the server log
     * while the client sees a fixed message.
     */
    private static final Logger LOG = LoggerFactory.getLogger(MessageSummaryTemplateResource.class);

    private final MessageSummaryTemplateDbService dbService;

    @Inject
    public MessageSummaryTemplateResource(MessageSummaryTemplateDbService dbService) {
        this.dbService = dbService;
    }

    @GET
    @ApiOperation("Get all Message Summary Templates")
    @RequiresPermissions(ContentUiPermissions.SUMMARY_TEMPLATES_READ)
    public PaginatedResponse<MessageSummaryTemplate> getAll(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                            @ApiParam(name = "page_size") @QueryParam("page_size") @DefaultValue("50") int pageSize) {
        // With no query parameters the first page of 50 is returned. The page values go to findAll
        // unchanged, along with the template-id field name, and the list comes back under the JSON
        // key entities.
        try {
            return PaginatedResponse.create("entities", dbService.findAll(page, pageSize, MessageSummaryTemplate.FLD_TEMPLATE_ID));
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error reading database.", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("{id}")
    @ApiOperation("Get Message Summary Template by ID")
    @RequiresPermissions(ContentUiPermissions.SUMMARY_TEMPLATES_READ)
    public MessageSummaryTemplate getById(@ApiParam("id") @PathParam("id") String id) {
        // Only lookup outcomes are mapped here: an empty Optional becomes 404 and an
        // IllegalArgumentException from the lookup becomes 400, while a MongoException is not
        // caught and leaves this method as it is.
        try {
            return dbService.get(id).orElseThrow(() -> new NotFoundException("Message Summary Template not found. " + id));
        } catch (IllegalArgumentException e) {
            throw new BadRequestException("Invalid Message Summary Template ID. " + id);
        }
    }

    @POST
    @ApiOperation("Create a new Message Summary Template")
    @AuditEvent(type = ContentUiAuditEventTypes.SUMMARY_TEMPLATE_CREATE)
    @RequiresPermissions(ContentUiPermissions.SUMMARY_TEMPLATES_EDIT)
    public MessageSummaryTemplate create(@ApiParam("template") MessageSummaryTemplateRequest request) {
        return save(request, null);
    }

    @PUT
    @Path("{id}")
    @ApiOperation("Update an existing Message Summary Template")
    @AuditEvent(type = ContentUiAuditEventTypes.SUMMARY_TEMPLATE_UPDATE)
    @RequiresPermissions(ContentUiPermissions.SUMMARY_TEMPLATES_EDIT)
    public MessageSummaryTemplate update(@ApiParam("template") MessageSummaryTemplateRequest request,
                                         @ApiParam("id") @PathParam("id") String id) {
        // Looking the template up first turns an unknown or unparsable id into 404 or 400 before
        // anything is written. The saved template then takes its id from the stored record rather
        // than from the raw path text.
        final MessageSummaryTemplate current = getById(id);
        return save(request, current.id());
    }

    @DELETE
    @Path("{id}")
    @ApiOperation("Delete a Message Summary Template")
    @AuditEvent(type = ContentUiAuditEventTypes.SUMMARY_TEMPLATE_DELETE)
    @RequiresPermissions(ContentUiPermissions.SUMMARY_TEMPLATES_EDIT)
    public void delete(@ApiParam("id") @PathParam("id") String id) {
        // This is the same lookup as update, so deleting an unknown id gives 404 before the store
        // is touched, and the fetched template, not the id string, is what delete receives.
        final MessageSummaryTemplate current = getById(id);
        try {
            dbService.delete(current);
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error deleting Message Summary Template", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /** A null id saves a new template, otherwise it replaces the stored one with that id. */
    private MessageSummaryTemplate save(MessageSummaryTemplateRequest request, String id) {
        // A request with no body arrives as null, and rejecting it here keeps the builder calls
        // below from dereferencing it.
        if (request == null) {
            throw new BadRequestException("Missing Message Summary Template");
        }
        try {
            // Every field of the saved template comes from the request, so an update replaces
            // summary, title and description wholesale instead of merging them with the stored
            // values.
            return dbService.save(MessageSummaryTemplate.Builder.builder()
                    .id(id)
                    .templateId(request.templateId())
                    .summary(request.summary())
                    .title(request.title())
                    .description(request.description())
                    .build());
        } catch (DuplicateKeyException e) {
            // This catch must stay above the MongoException one: DuplicateKeyException is a
            // subclass, so placed after it this catch would be unreachable and fail to compile.
            // The clash is reported with the request's template id.
            throw new BadRequestException("template_id is not unique: " + request.templateId());
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error saving Message Summary Template", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }
}
