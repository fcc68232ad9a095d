/*
 * A Jersey resource under search_filters. Each endpoint checks a search_filters permission and
 * then delegates to SearchFilterService, turning the service's outcomes into HTTP errors. An empty
 * Optional from get or update, or a zero delete count, becomes 404. An empty result from create
 * becomes 500. Create, update and delete emit audit events. Those three pass the service a
 * SearchUser built from the current user and this request's permission check.
 */
package org.zennoren.plugins.searchfilters.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.zennoren.plugins.searchfilters.audit.SearchFiltersAuditEventTypes;
import org.zennoren.plugins.searchfilters.db.SearchFilterService;
import org.zennoren.plugins.searchfilters.model.SearchFilter;
import org.zennoren.plugins.searchfilters.responses.SearchFilterPageListResponse;
import org.zennoren.plugins.views.search.permissions.SearchUser;

/**
 * Lists, reads, creates, updates and deletes search filters. Deleting a filter first rewrites the
 * saved searches and dashboards that use it (the pre-delete hooks). An id that is not an ObjectId, a
 * query that is not a valid regular expression and an id clash on create answer 400.
 */
@Api(value = "SearchFilters", description = "Manage search filters")
@Path("search_filters")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@RequiresAuthentication
public class SearchFiltersResource extends RestResource implements PluginRestResource {
    /**
     * The only state, shared by every request this resource serves.
     */
    private final SearchFilterService searchFilterService;

    @Inject
    public SearchFiltersResource(SearchFilterService searchFilterService) {
        this.searchFilterService = searchFilterService;
    }

    /**
     * Defaults are page 1, 50 per page, an empty query, and sorting by title in ascending order.
     */
    @GET
    @ApiOperation("One page of the search filters the user may read, whose title or query string matches the query")
    public SearchFilterPageListResponse getPage(@QueryParam("page") @DefaultValue("1") int page,
                                                @QueryParam("per_page") @DefaultValue("50") int perPage,
                                                @QueryParam("query") @DefaultValue("") String query,
                                                @QueryParam("sort") @DefaultValue("title") String sort,
                                                @QueryParam("order") @DefaultValue("asc") String order) {
        // Read permission is checked per filter through the predicate handed to the service, so
        // the returned page and its counts come from the service's own paging over the permitted
        // filters. Any IllegalArgumentException the service throws becomes 400.
        try {
            // The query, sort and order are echoed back in the response exactly as received.
            return SearchFilterPageListResponse.create(query, searchFilterService.findPaginated(query,
                    filter -> isPermitted("search_filters:read", filter.id()), page, perPage, sort, order), sort, order);
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(e.getMessage());
        }
    }

    @GET
    @Path("{filterId}")
    @ApiOperation("Get a search filter")
    public SearchFilter get(@ApiParam(name = "filterId") @PathParam("filterId") String filterId) {
        // Permission is checked before the lookup, so a user without read permission on this id is
        // refused whether or not the filter exists.
        checkPermission("search_filters:read", filterId);
        try {
            return searchFilterService.get(filterId).orElseThrow(() -> new NotFoundException("Search filter not found: " + filterId));
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(e.getMessage());
        }
    }

    @POST
    @ApiOperation("Create a search filter")
    @AuditEvent(type = SearchFiltersAuditEventTypes.SEARCH_FILTER_CREATE)
    public SearchFilter create(@ApiParam(name = "JSON body", required = true) SearchFilter filter) {
        // Create permission is global, not tied to an id, because a new filter has none yet.
        checkPermission("search_filters:create");
        try {
            // An empty Optional means the service saved nothing and becomes 500. An
            // IllegalStateException becomes 400.
            return searchFilterService.create(filter, searchUser())
                    .orElseThrow(() -> new InternalServerErrorException("Search filter was not saved"));
        } catch (IllegalStateException e) {
            throw new BadRequestException(e.getMessage());
        }
    }

    @PUT
    @Path("{filterId}")
    @ApiOperation("Update a search filter")
    @AuditEvent(type = SearchFiltersAuditEventTypes.SEARCH_FILTER_UPDATE)
    public SearchFilter update(@ApiParam(name = "filterId") @PathParam("filterId") String filterId,
                               @ApiParam(name = "JSON body", required = true) SearchFilter filter) {
        checkPermission("search_filters:edit", filterId);
        // Rebuilds the filter with the path id, so any id in the body is ignored. For example, PUT
        // search_filters/abc with body id xyz updates abc. A null type in the body becomes
        // queryFilter through the SearchFilter constructor.
        final SearchFilter updated = new SearchFilter(filterId, filter.type(), filter.title(), filter.description(), filter.queryString());
        try {
            // An empty Optional means no filter with this id was updated, and the request answers
            // 404.
            return searchFilterService.update(filterId, updated, searchUser())
                    .orElseThrow(() -> new NotFoundException("Search filter not found: " + filterId));
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(e.getMessage());
        }
    }

    @DELETE
    @Path("{filterId}")
    @ApiOperation("Delete a search filter; the saved searches and dashboards using it are rewritten first")
    @AuditEvent(type = SearchFiltersAuditEventTypes.SEARCH_FILTER_DELETE)
    public void delete(@ApiParam(name = "filterId") @PathParam("filterId") String filterId) {
        checkPermission("search_filters:delete", filterId);
        // Assigned inside the try so that only the service call's IllegalArgumentException maps to
        // 400, while the not-found check below stays outside it.
        final int deleted;
        try {
            deleted = searchFilterService.delete(filterId, searchUser());
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(e.getMessage());
        }
        // A count of 0 means no filter matched the id, so the request answers 404 rather than
        // succeeding silently.
        if (deleted == 0) {
            throw new NotFoundException("Search filter not found: " + filterId);
        }
    }

    /** The requesting user, with the permissions of the request's subject. */
    private SearchUser searchUser() {
        // Built anew on each call. The isPermitted method reference lets code further down check
        // permissions against this request's subject.
        return new SearchUser(getCurrentUser(), this::isPermitted);
    }
}
