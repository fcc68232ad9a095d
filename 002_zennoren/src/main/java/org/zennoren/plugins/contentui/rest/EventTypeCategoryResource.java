/*
 * Exposes REST endpoints under "event_type_category" to create, update, delete, fetch and page
 * through event type categories, plus a grouped mapping the UI uses to render message summaries.
 * Writes first validate the request's indicator and summary template references through their db
 * services, then build an entity from the request and save it through the category db service.
 * Database failures become 400 for duplicate keys and 500 otherwise, while argument errors become
 * 400. The mapping endpoint joins each stored category with its indicator template and summary
 * text, returning an empty map on database errors.
 */
package org.zennoren.plugins.contentui.rest;

import com.mongodb.DuplicateKeyException;
import com.mongodb.MongoException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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
import org.zennoren.plugins.contentui.EventTypeCategory;
import org.zennoren.plugins.contentui.EventTypeCategoryDbService;
import org.zennoren.plugins.contentui.IndicatorTemplate;
import org.zennoren.plugins.contentui.IndicatorTemplateDbService;
import org.zennoren.plugins.contentui.MessageSummaryTemplateDbService;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.database.PaginatedList;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.rest.resources.RestResource;
import org.jooq.lambda.tuple.Tuple;
import org.jooq.lambda.tuple.Tuple2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api(value = "EventTypeCategory", description = "Manage Event Type Categories")
@Path("event_type_category")
@Produces(MediaType.APPLICATION_JSON)
@RequiresAuthentication
@RequiresLicense(message = "Could not retrieve Anomaly Detection configuration. A valid Security license was not found.", subject = "/license/security")
public class EventTypeCategoryResource extends RestResource implements PluginRestResource {

    private static final Logger LOG = LoggerFactory.getLogger(EventTypeCategoryResource.class);

    /**
     * Only read by validate and mapEventTypeCategoryToResponse.
     */
    private final IndicatorTemplateDbService indicatorDbService;
    private final MessageSummaryTemplateDbService summaryTemplateDbService;
    private final EventTypeCategoryDbService categoryDbService;

    @Inject
    public EventTypeCategoryResource(IndicatorTemplateDbService indicatorDbService,
                                     MessageSummaryTemplateDbService summaryTemplateDbService,
                                     EventTypeCategoryDbService categoryDbService) {
        this.indicatorDbService = indicatorDbService;
        this.summaryTemplateDbService = summaryTemplateDbService;
        this.categoryDbService = categoryDbService;
    }

    @POST
    @ApiOperation("Create a new EventTypeCategory")
    @AuditEvent(type = "content_ui:event_type_category:create")
    @RequiresPermissions("summary_templates:edit")
    public EventTypeCategory create(@ApiParam("category") EventTypeCategoryRequest request) {
        try {
            validate(request);
            final EventTypeCategory entity = createEntity(request, null);
            return categoryDbService.save(entity);
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            if (e instanceof DuplicateKeyException) {
                throw new BadRequestException("Duplicate EventTypeCategory record");
            }
            throw new ServerErrorException("Error saving record", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new BadRequestException(e.getMessage());
        }
    }

    @PUT
    @Path("{id}")
    @ApiOperation("Update an existing EventTypeCategory")
    @AuditEvent(type = "content_ui:event_type_category:update")
    @RequiresPermissions("summary_templates:edit")
    public EventTypeCategory update(@ApiParam("category") EventTypeCategoryRequest request, @ApiParam("id") @PathParam("id") String id) {
        try {
            // Validation runs before the lookup, so a bad template reference yields 400 even when
            // the id does not exist; the NotFoundException from the lookup is not caught by either
            // clause and passes through as 404.
            validate(request);
            final EventTypeCategory current = categoryDbService.get(id)
                    .orElseThrow(() -> new NotFoundException("EventTypeCategory record not found" + id));
            // Takes the id from the stored record rather than the path string, so save acts on
            // that existing record.
            final EventTypeCategory dirtyCat = createEntity(request, current.id());
            return categoryDbService.save(dirtyCat);
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            if (e instanceof DuplicateKeyException) {
                throw new BadRequestException("Duplicate EventTypeCategory record");
            }
            throw new ServerErrorException("Error saving record", Response.Status.INTERNAL_SERVER_ERROR);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new BadRequestException(e.getMessage());
        }
    }

    @DELETE
    @Path("{id}")
    @ApiOperation("Delete an existing Event Type Category By ID")
    @AuditEvent(type = "content_ui:event_type_category:delete")
    @RequiresPermissions("summary_templates:edit")
    public void delete(@ApiParam("id") @PathParam("id") String id) {
        try {
            // The IllegalArgumentException catch turns a malformed id into 400; a missing record
            // gives 404 and Mongo errors give 500.
            EventTypeCategory entity = categoryDbService.get(id)
                    .orElseThrow(() -> new NotFoundException("Event Type Category Not Found. " + id));
            categoryDbService.delete(entity);
        } catch (IllegalArgumentException e) {
            throw new BadRequestException("Invalid Event Type Category ID. " + id);
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error occurred while attempting to delete Event Type Category record", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("{id}")
    @ApiOperation("Get Event Type Category By ID")
    @RequiresPermissions("summary_templates:read")
    public EventTypeCategory getById(@ApiParam("id") @PathParam("id") String id) {
        try {
            // Only IllegalArgumentException and NullPointerException are mapped here, both to 400;
            // a MongoException is not caught in this method.
            return categoryDbService.get(id)
                    .orElseThrow(() -> new NotFoundException("Event Type Category not found. " + id));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new BadRequestException("Invalid Event Type Category ID. " + id);
        }
    }

    @GET
    @ApiOperation("Get all Event Type Categories")
    @RequiresPermissions("summary_templates:read")
    public PaginatedResponse<EventTypeCategory> getAll(@ApiParam(name = "page") @QueryParam("page") @DefaultValue("1") int page,
                                            @ApiParam(name = "page_size") @QueryParam("page_size") @DefaultValue("50") int pageSize) {
        try {
            // Page defaults to 1 and page size to 50 when the query parameters are absent;
            // "category" is passed as the third argument to findAll.
            PaginatedList<EventTypeCategory> list = categoryDbService.findAll(page, pageSize, "category");
            return PaginatedResponse.create("entities", list);
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            throw new ServerErrorException("Error reading database.", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("ui_mapping")
    @ApiOperation("Get a Mapping of Event Type Categories as required by the UI to produce the Message Summaries")
    public Map<String, Map<String, EventTypeResponse>> getEventTypeCategoryUiMap() {
        final Map<String, Map<String, EventTypeResponse>> response = new HashMap<>();
        try {
            // Groups every stored category by its category field, then keys each group's entries
            // by subCategory, so categories A with sub-categories x and y give {"A": {"x": ...,
            // "y": ...}}.
            Map<String, List<EventTypeCategory>> byCategory = categoryDbService.streamAll()
                    .collect(Collectors.groupingBy(EventTypeCategory::category));

            for (String key : byCategory.keySet()) {
                Map<String, EventTypeResponse> subCats = byCategory.get(key)
                        .stream()
                        .map(this::mapEventTypeCategoryToResponse)
                        .collect(Collectors.toMap(Tuple2::v1, Tuple2::v2));
                response.put(key, subCats);
            }

            return response;
        } catch (MongoException e) {
            LOG.error(e.getMessage(), e);
            // A database error is logged and answered with an empty map instead of an error
            // status.
            return Collections.emptyMap();
        }
    }

    /**
     * Resolves the category's indicator template reference; when none is returned the response
     * carries a null indicatorTemplate, and the summary text comes from the summary template
     * service given the whole category.
     */
    private Tuple2<String, EventTypeResponse> mapEventTypeCategoryToResponse(EventTypeCategory etc) {
        final IndicatorTemplate indicator = indicatorDbService.getReferencedIndicatorTemplate(etc.indicatorTemplate());
        final IndicatorTemplateResponse indicatorResponse = indicator == null ? null : IndicatorTemplateResponse.of(indicator);
        final String defaultIndicator = etc.defaultIndicator();
        final String summary = summaryTemplateDbService.getSummaryTemplate(etc);
        return Tuple.tuple(etc.subCategory(), EventTypeResponse.create(summary, indicatorResponse, defaultIndicator));
    }

    /**
     * Both reference checks run before any entity is built or saved, so create and update fail
     * before writing when either reference is rejected.
     */
    private void validate(EventTypeCategoryRequest request) {
        indicatorDbService.assertValidTemplateReference(request.indicatorTemplate());
        summaryTemplateDbService.assertValidSummaryTemplateReference(request.summaryTemplate());
    }

    /**
     * Copies the request fields one to one onto the entity; id is null for create and the stored
     * id for update.
     */
    private static EventTypeCategory createEntity(EventTypeCategoryRequest request, String id) {
        return EventTypeCategory.Builder.builder()
                .id(id)
                .title(request.title())
                .description(request.description())
                .category(request.category())
                .subCategory(request.subCategory())
                .indicatorTemplate(request.indicatorTemplate())
                .summaryTemplate(request.summaryTemplate())
                .build();
    }
}
