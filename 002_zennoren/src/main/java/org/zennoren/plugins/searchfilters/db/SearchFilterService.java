/*
 * Stores search filters in the "search_filters" Mongo collection and builds paging on
 * PaginatedDbService. Create, update and delete also keep entity ownership and recent activity
 * entries in line with the stored filter. Delete runs every pre-delete hook before any record is
 * removed. Query-string lookups and usage queries go to separate helpers, and this class only
 * adapts their arguments.
 */
package org.zennoren.plugins.searchfilters.db;

import com.google.common.collect.Streams;
import com.mongodb.BasicDBObject;
import com.mongodb.DuplicateKeyException;
import com.mongodb.client.MongoDatabase;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.BadRequestException;

import org.bson.types.ObjectId;
import org.zennoren.grn.GRNTypes;
import org.zennoren.plugins.searchfilters.model.SearchFilter;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsage;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageSummary;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;
import org.zennoren.plugins.views.search.permissions.SearchUser;
import org.zennoren.plugins.views.startpage.recentActivities.RecentActivityService;
import org.zennoren.security.entities.EntityOwnershipService;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.rest.models.tools.responses.PageListResponse;
import org.graylog2.search.SearchQueryOperator;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.WriteResult;

public class SearchFilterService extends PaginatedDbService<SearchFilter> {

    public static final String SEARCH_FILTERS_MONGO_COLLECTION_NAME = "search_filters";
    public static final String SEARCHES_MONGO_COLLECTION_NAME = "searches";
    public static final String VIEWS_MONGO_COLLECTION_NAME = "views";

    private final EntityOwnershipService entityOwnerShipService;
    private final SearchFiltersQueryStringsRetriever searchFiltersQueryStringsRetriever;
    private final SearchFiltersUsageRetriever searchFiltersUsageRetriever;
    /**
     * Kept as a Provider, so the hook set is fetched again on each delete call.
     */
    private final Provider<Set<PreDeleteFilterHook>> searchFilterHooks;
    private final RecentActivityService recentActivityService;

    @Inject
    public SearchFilterService(
            final MongoConnection mongoConnection,
            final MongoJackObjectMapperProvider mapper,
            EntityOwnershipService entityOwnerShipService,
            SearchFiltersUsageRetriever searchFiltersUsageRetriever,
            Provider<Set<PreDeleteFilterHook>> searchFilterHooks,
            RecentActivityService recentActivityService) {
        super(mongoConnection, mapper, SearchFilter.class, SEARCH_FILTERS_MONGO_COLLECTION_NAME);
        this.entityOwnerShipService = entityOwnerShipService;
        this.searchFilterHooks = searchFilterHooks;
        // The query-string retriever works on raw Documents of the same filters collection, so it
        // is built here instead of being injected.
        final MongoDatabase mongoDatabase = mongoConnection.getMongoDatabase();
        this.searchFiltersQueryStringsRetriever = new SearchFiltersQueryStringsRetriever(
                mongoDatabase.getCollection(SEARCH_FILTERS_MONGO_COLLECTION_NAME));
        this.searchFiltersUsageRetriever = searchFiltersUsageRetriever;
        this.recentActivityService = recentActivityService;

        // Adds a non-unique ascending index on title, so several filters may share a title.
        db.createIndex(new BasicDBObject("title", 1), new BasicDBObject("unique", false));
    }

    public List<SearchFilter> getAll(Predicate<SearchFilter> filter) {
        // Loads every stored filter and applies the predicate in memory, so the cost grows with
        // the whole collection.
        return Streams.stream((Iterable<SearchFilter>) db.find()).filter(filter).collect(Collectors.toList());
    }

    public PaginatedList<SearchFilter> findPaginated(String decodedQuery,
                                                     Predicate<SearchFilter> filter,
                                                     int page,
                                                     int perPage,
                                                     String sortField,
                                                     String order) {
        final SearchQueryOperator.Regexp regexp = new SearchQueryOperator.Regexp();
        // Treats the decoded query as a regular expression; a filter matches if either its title
        // or its query string matches.
        final DBQuery.Query dbQuery = DBQuery.or(
                regexp.buildQuery("title", decodedQuery),
                regexp.buildQuery("queryString", decodedQuery)
        );
        final DBSort.SortBuilder sortBuilder = getSortBuilder(order, sortField);
        // The predicate is applied on top of the Mongo query when building the page.
        return findPaginatedWithQueryFilterAndSort(dbQuery, filter, sortBuilder, page, perPage);
    }

    public Optional<SearchFilter> create(SearchFilter searchFilter, SearchUser user) {
        try {
            final WriteResult<SearchFilter, ObjectId> writeResult = db.insert(searchFilter);
            final SearchFilter filter = writeResult.getSavedObject();
            // Ownership and recent activity are recorded only when the insert returns a saved
            // object; otherwise the result is empty.
            if (filter != null) {
                entityOwnerShipService.registerNewEntity(filter.id(), user.getUser(), GRNTypes.SEARCH_FILTER);
                recentActivityService.create(filter.id(), GRNTypes.SEARCH_FILTER, user);
            }
            return Optional.ofNullable(filter);
        } catch (DuplicateKeyException e) {
            // A duplicate key on insert becomes an IllegalStateException carrying the id of the
            // filter passed in.
            throw new IllegalStateException("Unable to create a filter, filter with this id already exists : " + searchFilter.id());
        }
    }

    public Optional<SearchFilter> update(String searchFilterId, SearchFilter searchFilter, SearchUser user) {
        // Replaces the document matched by _id, with no upsert and a single-document update. An id
        // that is not valid ObjectId hex throws before anything is written.
        final WriteResult<SearchFilter, ObjectId> writeResult = db.update(DBQuery.is("_id", new ObjectId(searchFilterId)), searchFilter, false, false);
        // Recorded even when no document matched the id.
        recentActivityService.update(searchFilterId, GRNTypes.SEARCH_FILTER, user);
        // Returns the filter that was passed in, not a copy read back from the database.
        return writeResult.isUpdateOfExisting() ? Optional.of(searchFilter) : Optional.empty();
    }

    public int delete(String filterId, SearchUser user) {
        // If no filter has this id, nothing runs and 0 is returned.
        return get(filterId).map(filter -> {
            // The hooks run first. If one throws, ownership, recent activity and the document
            // itself stay unchanged.
            searchFilterHooks.get().forEach(h -> h.preDelete(filter, user));
            entityOwnerShipService.unregisterEntity(filterId, GRNTypes.SEARCH_FILTER);
            recentActivityService.delete(filter.id(), GRNTypes.SEARCH_FILTER, filter.title(), user);
            // Returns the number of deleted documents from the base class.
            return super.delete(filterId);
        }).orElse(0);
    }

    public Set<String> retrieveQueryFilters(Set<String> searchFiltersIds) {
        return searchFiltersQueryStringsRetriever.retrieveQueryFilters(searchFiltersIds);
    }

    public SearchFilterUsageSummary retrieveUsageSummary(String searchFilterId) {
        return searchFiltersUsageRetriever.retrieveUsageSummary(searchFilterId);
    }

    public PageListResponse<? extends SearchFilterUsage> retrieveUsageDetailsPaginated(String searchFilterId, int page, int perPage, String query, SearchFilterUsageType type, String sort, String order) {
        // Only "id", in any letter case, becomes Mongo's "_id"; any other sort name is passed
        // through unchanged.
        final String sortField = "id".equalsIgnoreCase(sort) ? "_id" : sort;
        // Only SEARCH and DASHBOARD_WIDGET are accepted. Any other value, including null, ends in
        // a BadRequestException.
        if (SearchFilterUsageType.SEARCH == type) {
            return searchFiltersUsageRetriever.retrieveUsageDetailsInViewsPaginated(searchFilterId, page, perPage, query, SearchFilterUsageType.SEARCH, sortField, order);
        } else if (SearchFilterUsageType.DASHBOARD_WIDGET == type) {
            return searchFiltersUsageRetriever.retrieveUsageDetailsInDashboardWidgetsPaginated(searchFilterId, page, perPage, query, sortField, order);
        }
        throw new BadRequestException("Type of usage has to be either SEARCH or DASHBOARD_WIDGET");
    }
}
