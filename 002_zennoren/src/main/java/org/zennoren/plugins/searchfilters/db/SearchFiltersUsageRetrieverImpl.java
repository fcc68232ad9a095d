/*
 * Answers how often and where a stored search filter is used, by running MongoDB aggregations over
 * the "searches" and "views" collections with stages built by the pipeline helper. Summary counts
 * come from the searches collection, grouped by view type, plus one count document from the views
 * collection for dashboard widgets. Each paginated detail method runs a paged aggregation for the
 * rows and a second, unpaged counting aggregation with the same user query to get the total, then
 * wraps both in a page response. Dashboard rows are post-processed so each carries its own widget
 * title, looked up in a key/value list in the result.
 */
package org.zennoren.plugins.searchfilters.db;

import com.mongodb.BasicDBObject;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.inject.Inject;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.zennoren.plugins.searchfilters.db.input.UsageDetailsRequestInput;
import org.zennoren.plugins.searchfilters.db.input.UsageSummaryRequestInput;
import org.zennoren.plugins.searchfilters.db.input.UsageSummaryType;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsagePerType;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageSummary;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;
import org.zennoren.plugins.searchfilters.model.usage.ViewUsingSearchFilter;
import org.zennoren.plugins.searchfilters.model.usage.WidgetUsingSearchFilter;
import org.zennoren.plugins.searchfilters.mongoquery.MongoQueryBuilder;
import org.zennoren.plugins.searchfilters.rest.SearchFiltersUsageResource;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedList;
import org.graylog2.rest.models.tools.responses.PageListResponse;

public class SearchFiltersUsageRetrieverImpl implements SearchFiltersUsageRetriever {

    private final MongoCollection<Document> searchesCollection;
    private final MongoCollection<Document> viewsCollection;
    private final SearchFilterUsageAggregationPipelineHelper aggregationPipelineHelper;
    private final MongoQueryBuilder mongoQueryBuilder;

    @Inject
    protected SearchFiltersUsageRetrieverImpl(MongoConnection mongoConnection,
                                              SearchFilterUsageAggregationPipelineHelper aggregationPipelineHelper,
                                              MongoQueryBuilder mongoQueryBuilder) {
        this.searchesCollection = mongoConnection.getMongoDatabase().getCollection("searches");
        this.viewsCollection = mongoConnection.getMongoDatabase().getCollection("views");
        this.aggregationPipelineHelper = aggregationPipelineHelper;
        this.mongoQueryBuilder = mongoQueryBuilder;
    }

    @Override
    public SearchFilterUsageSummary retrieveUsageSummary(String searchFilterId) {
        // The helpers below return an empty list on a blank id instead of failing, so the check is
        // repeated here to reject the call rather than report zero usages.
        if (searchFilterId == null || searchFilterId.isEmpty()) {
            throw new IllegalArgumentException("Search filter id cannot be null or empty");
        }

        // A null query adds no extra filtering. Because the id is known to be non-empty here, this
        // returns the helper's mutable ArrayList, so the addAll below can append the widget count;
        // an emptyList would reject it.
        List<SearchFilterUsagePerType> usages = retrieveUsagesInViews(searchFilterId, null, SearchFilterUsageType.SEARCH);
        usages.addAll(retrieveUsagesInDashboardWidgets(searchFilterId, null));

        return new SearchFilterUsageSummary(usages);
    }

    /**
     * Returns at most one entry, because only the first document of the aggregation is read and
     * its "count" is taken as the widget total.
     */
    private List<SearchFilterUsagePerType> retrieveUsagesInDashboardWidgets(String searchFilterId, BasicDBObject mongoQuery) {
        if (searchFilterId == null || searchFilterId.isEmpty()) {
            return Collections.emptyList();
        }

        AggregateIterable<Document> result = this.viewsCollection.aggregate(this.aggregationPipelineHelper.stagesForUsageSummaryRetrieval(
                UsageSummaryRequestInput.create(searchFilterId, mongoQuery, null, UsageSummaryType.DASHBOARD_WIDGETS)
        ));
        // With no matching document there is no first one, so null means no widget uses the filter
        // and an empty list is returned.
        final Document countDocument = result.first();
        if (countDocument != null) {
            return Collections.singletonList(new SearchFilterUsagePerType(SearchFilterUsageType.DASHBOARD_WIDGET, countDocument.get("count", Integer.class)));
        }
        return Collections.emptyList();
    }

    /**
     * Produces one entry per result document, e.g. {_id: "SEARCH", count: 3} becomes a SEARCH
     * entry with 3; an _id that names no SearchFilterUsageType constant makes valueOf throw
     * IllegalArgumentException.
     */
    private List<SearchFilterUsagePerType> retrieveUsagesInViews(String searchFilterId, BasicDBObject mongoQuery, SearchFilterUsageType viewType) {
        if (searchFilterId == null || searchFilterId.isEmpty()) {
            return Collections.emptyList();
        }

        Iterable<Document> result = searchesCollection.aggregate(this.aggregationPipelineHelper.stagesForUsageSummaryRetrieval(
                UsageSummaryRequestInput.create(searchFilterId, mongoQuery, viewType, UsageSummaryType.VIEWS)
        ));
        // Kept mutable because retrieveUsageSummary appends to the returned list.
        var usages = new ArrayList<SearchFilterUsagePerType>();
        result.forEach(doc -> usages.add(new SearchFilterUsagePerType(SearchFilterUsageType.valueOf(doc.get("_id", String.class)), doc.get("count", Integer.class))));
        return usages;
    }

    @Override
    public PageListResponse<WidgetUsingSearchFilter> retrieveUsageDetailsInDashboardWidgetsPaginated(String searchFilterId, int page, int perPage, String query, String sortField, String order) {
        if (searchFilterId == null || searchFilterId.isEmpty()) {
            throw new IllegalArgumentException("Search filter id cannot be null or empty");
        }

        // Pages count from 1; zero or negative values are rejected before any query runs.
        if (page <= 0 || perPage <= 0) {
            throw new IllegalArgumentException("Both page and perPage parameters have to greater than zero");
        }

        // The text query becomes a Mongo filter on view fields, and the same object is reused for
        // the count below so the total matches the filtered rows.
        BasicDBObject mongoQuery = mongoQueryBuilder.buildMongoQueryForViews(query, ViewDTO.class);

        Iterable<Document> result = this.viewsCollection.aggregate(this.aggregationPipelineHelper.stagesForPaginatedUsageDetailsRetrieval(
                UsageDetailsRequestInput.create(searchFilterId, mongoQuery, null, UsageSummaryType.DASHBOARD_WIDGETS, page, perPage, sortField, order)
        ));

        List<WidgetUsingSearchFilter> usages = retrieveUsagesFromAggregationResultDashboardVersion(result);

        // The paged result holds at most perPage rows, so the total for the pagination comes from
        // a separate, unpaged count with the same filter.
        SearchFilterUsageSummary summary = new SearchFilterUsageSummary(retrieveUsagesInDashboardWidgets(searchFilterId, mongoQuery));

        return PageListResponse.create(query, new PaginatedList<>(usages, summary.countTotalUsages(), page, perPage), sortField,
                order, SearchFiltersUsageResource.DASHBOARD_ATTRIBUTES, SearchFiltersUsageResource.SETTINGS);
    }

    @Override
    public PageListResponse<ViewUsingSearchFilter> retrieveUsageDetailsInViewsPaginated(String searchFilterId, int page, int perPage,
                                                                                        String query, SearchFilterUsageType type, String sortField, String order) {
        if (searchFilterId == null || searchFilterId.isEmpty()) {
            throw new IllegalArgumentException("Search filter id cannot be null or empty");
        }

        if (page <= 0 || perPage <= 0) {
            throw new IllegalArgumentException("Both page and perPage parameters have to greater than zero");
        }

        // Unlike the dashboard variant, this filter targets the views referenced from each search.
        BasicDBObject mongoQuery = mongoQueryBuilder.buildMongoQueryForReferencedViews(query, ViewDTO.class);

        Iterable<Document> result = this.searchesCollection.aggregate(this.aggregationPipelineHelper.stagesForPaginatedUsageDetailsRetrieval(
                UsageDetailsRequestInput.create(searchFilterId, mongoQuery, type, UsageSummaryType.VIEWS, page, perPage, "referencedViews." + sortField, order)
        ));

        List<ViewUsingSearchFilter> usages = retrieveUsagesFromAggregationResult(result);

        // Passing type restricts the total to the same view type as the rows.
        SearchFilterUsageSummary summary = new SearchFilterUsageSummary(retrieveUsagesInViews(searchFilterId, mongoQuery, type));

        return PageListResponse.create(query, new PaginatedList<>(usages, summary.countTotalUsages(), page, perPage), sortField,
                order, SearchFiltersUsageResource.SAVED_SEARCHES_ATTRIBUTES, SearchFiltersUsageResource.SETTINGS);
    }

    private List<ViewUsingSearchFilter> retrieveUsagesFromAggregationResult(Iterable<Document> result) {
        // Each result document must hold one view under "referencedViews" as a single embedded
        // document, not a list; its ObjectId becomes the string id and its "type" must name a
        // SearchFilterUsageType constant.
        return StreamSupport.stream(result.spliterator(), false)
                .map(doc -> (Document) doc.get("referencedViews"))
                .map(subDoc -> ViewUsingSearchFilter.create(subDoc.get("_id", ObjectId.class).toString(),
                        SearchFilterUsageType.valueOf(subDoc.get("type", String.class)),
                        subDoc.get("title", String.class),
                        subDoc.get("owner", String.class)))
                .collect(Collectors.toList());
    }

    private List<WidgetUsingSearchFilter> retrieveUsagesFromAggregationResultDashboardVersion(Iterable<Document> result) {
        return StreamSupport.stream(result.spliterator(), false)
                .peek(doc -> extractWidgetTitleToItsOwnField(doc, "widget_title"))
                .map(doc -> WidgetUsingSearchFilter.create(doc.get("_id", ObjectId.class).toString(),
                        SearchFilterUsageType.DASHBOARD_WIDGET,
                        doc.get("title", String.class),
                        doc.get("owner", String.class),
                        doc.get("query_id", String.class),
                        doc.get("widget_id", String.class),
                        doc.get("widget_title", String.class)))
                .collect(Collectors.toList());
    }

    // Looks up the widget's title in the "titles" key/value list and stores it under its own field
    private void extractWidgetTitleToItsOwnField(Document doc, String fieldForWidgetTitle) {
        final String widgetId = doc.get("widget_id", String.class);
        final List<?> titles = doc.get("titles", List.class);
        // Stays empty when there is no titles list, no widget id, or no matching entry.
        String widgetTitle = "";

        if (titles != null && widgetId != null) {
            // Entries are {k, v} documents keyed by widget id and anything else is skipped, e.g.
            // [{k:"w1", v:"CPU"}, {k:"w2", v:"Memory"}] with widget_id "w2" gives "Memory", while
            // "w3" gives "".
            widgetTitle = titles.stream()
                    .filter(titleDoc -> titleDoc instanceof Document)
                    .map(titleDoc -> (Document) titleDoc)
                    .filter(titleDoc -> widgetId.equals(titleDoc.get("k", String.class)))
                    .map(titleDoc -> titleDoc.get("v", String.class)).findFirst().orElse("");
        }

        // Written in every case, so the caller can read the field even when no title was found.
        doc.put(fieldForWidgetTitle, widgetTitle);
    }
}
