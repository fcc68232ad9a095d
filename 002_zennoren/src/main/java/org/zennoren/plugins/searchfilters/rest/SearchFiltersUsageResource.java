/*
 * Serves two read-only REST endpoints under search_filters/usage that show where one search filter
 * is used: a summary of usage counts, and a paged list of the saved searches or dashboard widgets
 * that use it. Both endpoints first check the search_filters:read permission for the requested
 * filter id and then hand the work to SearchFilterService. The attribute lists and SETTINGS
 * constants describe the columns of the two kinds of usage list and their default sort by title,
 * ascending.
 */
package org.zennoren.plugins.searchfilters.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.rest.models.tools.responses.PageListResponse;
import org.graylog2.rest.resources.entities.EntityAttribute;
import org.graylog2.rest.resources.entities.EntityDefaults;
import org.graylog2.rest.resources.entities.Sorting;
import org.graylog2.shared.rest.resources.RestResource;
import org.zennoren.plugins.searchfilters.db.SearchFilterService;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsage;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageSummary;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;
import org.zennoren.plugins.searchfilters.model.usage.WidgetUsingSearchFilter;

/**
 * Where a search filter is used: counts per kind of place, and pages of the saved searches or
 * dashboard widgets that use it.
 */
@Api(value = "SearchFilters/Usage", description = "Usage of search filters")
@Path("search_filters/usage")
@Produces(MediaType.APPLICATION_JSON)
@RequiresAuthentication
public class SearchFiltersUsageResource extends RestResource implements PluginRestResource {
    /**
     * Columns of the saved-search list: an id that is hidden and cannot be sorted, then title and
     * owner, which can both be searched.
     */
    public static final List<EntityAttribute> SAVED_SEARCHES_ATTRIBUTES = List.of(
            EntityAttribute.builder().id("id").title("id").hidden(true).sortable(false).build(),
            EntityAttribute.builder().id(SearchFilterUsage.TITLE_FIELD).title("Title").searchable(true).build(),
            EntityAttribute.builder().id(SearchFilterUsage.OWNER_FIELD).title("Owner").searchable(true).build());
    /**
     * Columns of the dashboard-widget list: the saved-search columns, with the title column
     * labelled Dashboard, plus a widget title column that cannot be sorted.
     */
    public static final List<EntityAttribute> DASHBOARD_ATTRIBUTES = List.of(
            EntityAttribute.builder().id("id").title("id").hidden(true).sortable(false).build(),
            EntityAttribute.builder().id(SearchFilterUsage.TITLE_FIELD).title("Dashboard").searchable(true).build(),
            EntityAttribute.builder().id(WidgetUsingSearchFilter.WIDGET_TITLE_FIELD).title("Widget").sortable(false).build(),
            EntityAttribute.builder().id(SearchFilterUsage.OWNER_FIELD).title("Owner").searchable(true).build());
    /**
     * Default sorting for both lists is the title field, ascending. This matches the defaults of
     * the sort and order query parameters in usages.
     */
    public static final EntityDefaults SETTINGS = EntityDefaults.builder()
            .sort(Sorting.create(SearchFilterUsage.TITLE_FIELD, Sorting.Direction.ASC))
            .build();

    private final SearchFilterService searchFilterService;

    @Inject
    public SearchFiltersUsageResource(SearchFilterService searchFilterService) {
        this.searchFilterService = searchFilterService;
    }

    /**
     * Returns whatever summary the service builds for the filter id. The id is not checked here
     * beyond the permission check.
     */
    @GET
    @Path("{filterId}/summary")
    @ApiOperation("How often the search filter is used, per kind of place")
    public SearchFilterUsageSummary summary(@ApiParam(name = "filterId") @PathParam("filterId") String filterId) {
        // The permission is checked against this one filter id, so read access can differ from
        // filter to filter. A failed check ends the request before the service is called.
        checkPermission("search_filters:read", filterId);
        return searchFilterService.retrieveUsageSummary(filterId);
    }

    /**
     * The type parameter picks the kind of place to list and defaults to SEARCH. Paging defaults
     * to page 1 with 50 entries per page. For example, page=3 and per_page=20 ask the service for
     * the third block of 20. The query, sort and order values are passed to the service unchanged.
     */
    @GET
    @Path("{filterId}")
    @ApiOperation("The saved searches (type SEARCH) or dashboard widgets (type DASHBOARD_WIDGET) that use the search filter")
    public PageListResponse<? extends SearchFilterUsage> usages(@ApiParam(name = "filterId") @PathParam("filterId") String filterId,
                                                                @QueryParam("type") @DefaultValue("SEARCH") SearchFilterUsageType type,
                                                                @QueryParam("page") @DefaultValue("1") int page,
                                                                @QueryParam("per_page") @DefaultValue("50") int perPage,
                                                                @QueryParam("query") String query,
                                                                @QueryParam("sort") @DefaultValue(SearchFilterUsage.TITLE_FIELD) String sort,
                                                                @QueryParam("order") @DefaultValue("asc") String order) {
        checkPermission("search_filters:read", filterId);
        // When the service rejects its input with an IllegalArgumentException, the client gets
        // HTTP 400 with the same message instead of an unhandled server error.
        try {
            return searchFilterService.retrieveUsageDetailsPaginated(filterId, page, perPage, query, type, sort, order);
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(e.getMessage());
        }
    }
}
