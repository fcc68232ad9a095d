/*
 * Serves REST endpoints under indicator_template to manage IndicatorTemplate records, gated by
 * summary_templates permissions, and a UI map from template type to a trimmed response. Request
 * bodies pass through createEntity into IndicatorTemplateDbService.save. Update and delete load
 * the stored record first, so unknown ids become 404. MongoException maps to 500 and a
 * DuplicateKeyException on save maps to 400 carrying the driver message. IllegalArgumentException
 * or NullPointerException also maps to 400. In create and update, IllegalStateException shares the
 * Mongo branch, so a builder that finds an unset required property is reported as 500.
 */
package org.zennoren.plugins.contentui.rest;

import com.mongodb.DuplicateKeyException;
import com.mongodb.MongoException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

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
import org.zennoren.plugins.contentui.IndicatorTemplate;
import org.zennoren.plugins.contentui.IndicatorTemplateDbService;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.database.PaginatedList;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api(value = "IndicatorTemplate", description = "Manage Indicator Templates")
@Path("indicator_template")
@Produces(MediaType.APPLICATION_JSON)
@RequiresAuthentication
@RequiresLicense(
        message = "Could not retrieve Anomaly Detection configuration. A valid Security license was not found.",
        subject = "/license/security"
)
public class IndicatorTemplateResource extends RestResource implements PluginRestResource {
    private static final Logger LOG = LoggerFactory.getLogger(IndicatorTemplateResource.class);

    /**
     * Injected once and shared by all handlers.
     */
    private final IndicatorTemplateDbService dbService;

    @Inject
    public IndicatorTemplateResource(IndicatorTemplateDbService dbService) {
        this.dbService = dbService;
    }

    @POST
    @ApiOperation("Create a new Indicator Template")
    @AuditEvent(type = "content_ui:indicator_template:create")
    @RequiresPermissions("summary_templates:edit")
    public IndicatorTemplate create(@ApiParam("template") IndicatorTemplateRequest request) {
        try {
            // A null id tells the service this template is new.
            IndicatorTemplate dirty = createEntity(request, null);

            return dbService.save(dirty);

        } catch (MongoException | IllegalStateException e) {
            LOG.error(e.getMessage(), e);
            // A unique-index clash is returned as 400 carrying the driver's own message.
            if (e instanceof DuplicateKeyException) {
                throw new BadRequestException("Invalid request. " + e.getMessage());
            }
            throw new ServerErrorException("Error saving Indicator Template", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException | NullPointerException e) {
            LOG.error(e.getMessage(), e);
            throw new BadRequestException(e.getMessage());
        }
    }

    @PUT
    @Path("{id}")
    @ApiOperation("Update an existing Indicator Template")
    @AuditEvent(type = "content_ui:indicator_template:update")
    @RequiresPermissions("summary_templates:edit")
    public IndicatorTemplate update(@ApiParam("template") IndicatorTemplateRequest request,
                                    @ApiParam("id") @PathParam("id") String id) {
        try {
            // Loads the stored record first: an unknown id gives 404, and its database id is
            // reused so the save targets that record.
            IndicatorTemplate current = dbService.get(id)
                    .orElseThrow(() -> new NotFoundException("Indicator Template not found. " + id));

            // Every field comes from the request. Apart from its id, nothing of current survives
            // into the saved template.
            IndicatorTemplate dirty = createEntity(request, current.id());

            return dbService.save(dirty);

        } catch (MongoException | IllegalStateException e) {
            LOG.error(e.getMessage(), e);
            if (e instanceof DuplicateKeyException) {
                throw new BadRequestException("Invalid request. " + e.getMessage());
            }
            throw new ServerErrorException("Error saving Indicator Template", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException | NullPointerException e) {
            LOG.error(e.getMessage(), e);
            throw new BadRequestException(e.getMessage());
        }
    }

    @DELETE
    @Path("{id}")
    @ApiOperation("Delete an Indicator Template")
    @AuditEvent(type = "content_ui:indicator_template:delete")
    @RequiresPermissions("summary_templates:edit")
    public void delete(@ApiParam("id") @PathParam("id") String id) {
        try {
            // Loads before deleting so a missing id yields 404. The service receives the loaded
            // entity.
            IndicatorTemplate current = dbService.get(id)
                    .orElseThrow(() -> new NotFoundException("Indicator Template Not Found. " + id));

            dbService.delete(current);
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error deleting Indicator Template", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException | NullPointerException e) {
            LOG.error(e.getMessage(), e);
            throw new BadRequestException(e.getMessage());
        }
    }

    @GET
    @ApiOperation("Get all Indicator Templates")
    @RequiresPermissions("summary_templates:read")
    public PaginatedResponse<IndicatorTemplate> getAll(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                                       @ApiParam(name = "page_size") @QueryParam("page_size") @DefaultValue("50") int pageSize) {
        try {
            // page defaults to 1 and page_size to 50, and the field name title is passed to the
            // service. Items go under the "entities" key.
            PaginatedList<IndicatorTemplate> list = dbService.findAll(page, pageSize, "title");
            return PaginatedResponse.create("entities", list);
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error reading database.", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("{id}")
    @ApiOperation("Get Indicator Template By ID")
    @RequiresPermissions("summary_templates:read")
    public IndicatorTemplate getById(@ApiParam("Id") @PathParam("id") String id) {
        try {
            return dbService.get(id)
                    .orElseThrow(() -> new NotFoundException("Indicator Template not found. " + id));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new BadRequestException("Invalid Indicator Template ID. " + id);
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error while trying to read database. ", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("ui_mapping")
    @ApiOperation("Get Indicator Template Mapping as required by the UI")
    public Map<String, IndicatorTemplateResponse> getIndicatorTemplateMapping() {
        try {
            return dbService.streamAll()
                    .collect(Collectors.toMap(IndicatorTemplate::type, IndicatorTemplateResponse::of, (first, second) -> first));
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error reading database", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Copies all request fields into a new IndicatorTemplate. id is null for creation and the
     * stored id for an update. Any rejection raised inside build() propagates to the calling
     * handler's catch blocks.
     */
    private static IndicatorTemplate createEntity(IndicatorTemplateRequest request, String id) {
        return IndicatorTemplate.Builder.builder()
                .id(id)
                .title(request.title())
                .description(request.description())
                .type(request.type())
                .info(request.info())
                .primary(request.primary())
                .success(request.success())
                .warning(request.warning())
                .danger(request.danger())
                .indicator(request.indicator())
                .defaultIndicator(request.defaultIndicator())
                .build();
    }
}
