/*
 * Serves REST endpoints under external_actions to list, fetch, create, update and delete
 * ExternalAction records, and a lookup map for the UI keyed by action ID. Each handler delegates
 * to the injected ExternalActionDbService and turns its failures into JAX-RS errors.
 * MongoException becomes 500, a DuplicateKeyException on save becomes 400 naming the clashing
 * action_id, and IllegalArgumentException or NullPointerException becomes 400. Create and update
 * both build the entity through mapRequestToAction. Create passes no database id, while update
 * passes the id of the stored record it loaded first. Class-level annotations demand
 * authentication and a valid security license for every endpoint, and method annotations add read
 * or edit permissions.
 */
package org.zennoren.plugins.contentui.rest;

import com.mongodb.DuplicateKeyException;
import com.mongodb.MongoException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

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
import org.zennoren.plugins.contentui.ExternalAction;
import org.zennoren.plugins.contentui.ExternalActionDbService;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.database.PaginatedList;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api(value = "ExternalActions", description = "Manage External Actions")
@Path("external_actions")
@Produces(MediaType.APPLICATION_JSON)
@RequiresAuthentication
@RequiresLicense(
        message = "Could not retrieve Anomaly Detection configuration. A valid Security license was not found.",
        subject = "/license/security"
)
public class ExternalActionResource extends RestResource implements PluginRestResource {
    private static final Logger LOG = LoggerFactory.getLogger(ExternalActionResource.class);
    /**
     * Format pattern filled by String.format, so an exception message "bad type" yields "Invalid
     * request. bad type".
     */
    private static final String INVALID_REQUEST = "Invalid request. %s";
    public static final String DB_ERROR_MSG = "Error reading database.";

    /**
     * Set once by the injected constructor and used by every handler.
     */
    private ExternalActionDbService dbService;

    @Inject
    public ExternalActionResource(ExternalActionDbService dbService) {
        this.dbService = dbService;
    }

    @GET
    @ApiOperation("Get all External Actions")
    @RequiresPermissions("external_actions:read")
    public PaginatedResponse<ExternalAction> getExternalActions(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                                @ApiParam(name = "page_size") @QueryParam("page_size") @DefaultValue("50") int pageSize) {
        try {
            // Fetches one page, with page defaulting to 1 and page_size to 50, and the field name
            // action_id passed along to the service.
            PaginatedList<ExternalAction> list = dbService.findAll(page, pageSize, "action_id");
            // Places the page's items under the "entities" key of the paginated JSON body.
            return PaginatedResponse.create("entities", list);
        } catch (MongoException e) {
            // Any driver failure reaches the client only as a 500 with the shared generic message.
            throw new ServerErrorException(DB_ERROR_MSG, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("{id}")
    @ApiOperation("Get External Action by ID")
    @RequiresPermissions("external_actions:read")
    public ExternalAction getById(@ApiParam("id") @PathParam("id") String id) {
        try {
            // A missing record becomes 404 echoing the requested id. NotFoundException matches
            // neither catch below, so it propagates unchanged.
            return dbService.get(id)
                    .orElseThrow(() -> new NotFoundException("External Action not found. " + id));
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException(ExternalActionResource.DB_ERROR_MSG, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new BadRequestException("Invalid External Action ID. " + id);
        }
    }

    @GET
    @Path("ui_mapping")
    @ApiOperation("Get External Actions mappings as used by the UI")
    public Map<String, ExternalAction> getExternalActionsMapping() {
        try {
            return dbService.streamAll()
                    .collect(Collectors.toMap(ExternalAction::actionId,
                            action -> action,
                            (first, second) -> first));

        } catch (MongoException e) {
            throw new ServerErrorException(DB_ERROR_MSG, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @PUT
    @Path("{id}")
    @ApiOperation("Update an Existing External Action")
    @AuditEvent(type = "content_ui:external_actions:update")
    @RequiresPermissions("external_actions:edit")
    public ExternalAction updateExternalAction(@ApiParam("id") @PathParam("id") String id,
                                               @ApiParam("action")ExternalActionRequest request){
        try {
            // Loads the stored record first, so an unknown id yields 404 and its database id can
            // be carried into the replacement.
            ExternalAction current = dbService.get(id)
                    .orElseThrow(() -> new NotFoundException("External Action not found: " + id));

            // The replacement is built only from the request. Fields the request leaves out are
            // not merged from current; only current.id() is kept.
            ExternalAction dirty = mapRequestToAction(request, current.id());

            return dbService.save(dirty);
        } catch (MongoException | IllegalStateException e) {
            LOG.error(e.getMessage(), e);
            // DuplicateKeyException means another record already holds this action_id, so it is
            // returned as 400 naming the value.
            if (e instanceof DuplicateKeyException) {
                throw new BadRequestException("action_id is not unique: " + request.actionId());
            }
            throw new ServerErrorException("Error updating External Action", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException | NullPointerException e) {
            String error = String.format(Locale.ENGLISH, INVALID_REQUEST, e.getMessage());
            throw new BadRequestException(error);
        }
    }

    @POST
    @ApiOperation("Create a new External Action")
    @AuditEvent(type = "content_ui:external_actions:create")
    @RequiresPermissions("external_actions:edit")
    public ExternalAction createExternalAction(@ApiParam("action") ExternalActionRequest request) {
        try{
            // A null database id marks the action as new.
            ExternalAction action = mapRequestToAction(request, null);

            return dbService.save(action);
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            // Same unique action_id clash as in update, reported as 400.
            if (e instanceof DuplicateKeyException) {
                throw new BadRequestException("action_id is not unique: " + request.actionId());
            }
            throw new ServerErrorException("Error unexpected saving External Action.", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException | NullPointerException e) {
            String error = String.format(Locale.ENGLISH, INVALID_REQUEST, e.getMessage());
            throw new BadRequestException(error);
        }
    }

    @DELETE
    @Path("{id}")
    @ApiOperation("Delete an existing External Action")
    @AuditEvent(type = "content_ui:external_actions:delete")
    @RequiresPermissions("external_actions:edit")
    public void deleteExternalAction(@ApiParam("id") @PathParam("id") String id) {
        try {
            // Looks up first so a missing id gives 404. The service then deletes using the loaded
            // entity, not the raw id.
            ExternalAction action = dbService.get(id)
                    .orElseThrow(() -> new NotFoundException("External Action not found. " + id));
            dbService.delete(action);
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error unexpected deleting External Action.", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException e) {
            String error = String.format(Locale.ENGLISH, INVALID_REQUEST, e.getMessage());
            throw new BadRequestException(error);
        }
    }

    /**
     * Copies every request field onto a fresh ExternalAction. mongoId is null for creation and the
     * existing database id for an update. Any check build() makes on the values surfaces as an
     * exception in the calling handler.
     */
    private static ExternalAction mapRequestToAction(ExternalActionRequest request, String mongoId) {
        return ExternalAction.builder()
                .id(mongoId)
                .actionId(request.actionId())
                .type(request.type())
                .title(request.title())
                .fieldNames(request.fieldNames())
                .options(request.options())
                .build();
    }}
