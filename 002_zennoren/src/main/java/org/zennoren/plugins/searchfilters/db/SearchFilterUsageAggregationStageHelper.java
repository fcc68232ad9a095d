package org.zennoren.plugins.searchfilters.db;

import com.google.common.collect.ImmutableList;
import com.mongodb.BasicDBObject;
import com.mongodb.client.model.Accumulators;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Field;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.BsonDocument;
import org.bson.conversions.Bson;
import org.zennoren.plugins.searchfilters.model.usage.SearchFilterUsageType;

/**
 * Helper class for constructing the aggregation pipeline's individual stages.
 * The methods can be grouped by their location in the pipeline:
 * - Methods that start by matching certain attributes (starting stages)
 * - Methods that can be used to group or join data
 * - Methods that modify the currently available aggregation data to a data format that can easily be mapped/deserialized
 * - Methods that enhance/modify/format the result coming from other methods
 */
public class SearchFilterUsageAggregationStageHelper {
    static final String COUNT_FIELD_NAME = "count";
    public static final String WIDGET_TITLES_MAP = "titles";

    //Starting stages (most methods in this group match the present data by some constraints)
    Bson count() {
        return Aggregates.count(COUNT_FIELD_NAME);
    }

    Bson moveUpImportantWidgetFields() {
        // After unwinding, states.k is the query id and states.v.widgets is a single widget.
        return Aggregates.addFields(new Field("query_id", "$states.k"), new Field("widget_id", "$states.v.widgets.id"));
    }

    Bson isDashboard() {
        return Aggregates.match(Filters.eq("type", SearchFilterUsageType.DASHBOARD.name()));
    }

    Bson dashboardProjectionWithStatesAsArray() {
        List<Bson> projections = includeProjections(ImmutableList.of("_id", "type", "title", "owner"));
        // $objectToArray turns the state map into an array of k/v pairs so it can be unwound.
        projections.add(Projections.computed("states", BsonDocument.parse("{\"$objectToArray\": \"$state\"}")));
        return Aggregates.project(Projections.fields(projections));
    }

    Bson finalDashboardProjection() {
        List<Bson> projections = includeProjections(ImmutableList.of("_id", "title", "type", "owner", "query_id", "widget_id"));
        // The widget title map becomes a k/v array under "titles".
        projections.add(Projections.computed(WIDGET_TITLES_MAP, BsonDocument.parse("{\"$objectToArray\": \"$states.v.titles.widget\"}")));
        return Aggregates.project(Projections.fields(projections));
    }

    Bson hasSearchFilterInWidget(String searchFilterId) {
        // Matches a widget when any of its filters has this id.
        return Aggregates.match(Filters.elemMatch("states.v.widgets.filters", Filters.eq("id", searchFilterId)));
    }

    Bson matchesMongoQuery(BasicDBObject mongoQuery) {
        return Aggregates.match(mongoQuery);
    }

    Bson matchesViewType(SearchFilterUsageType viewType) {
        return Aggregates.match(Filters.eq("referencedViews.type", viewType.name()));
    }

    Bson hasSearchFilter(String searchFilterId) {
        // Matches a search when any filter of any of its queries has this id.
        return Aggregates.match(Filters.elemMatch("queries", Filters.elemMatch("filters", Filters.eq("id", searchFilterId))));
    }
    //end of starting stages

    //Middle stages (no matching is executed in the following methods)
    Bson convertObjectIdToString(String stringIdFieldName) {
        return Aggregates.addFields(new Field(stringIdFieldName, BsonDocument.parse("{\"$toString\": \"$_id\"}")));
    }

    Bson joinWithOtherCollections(String foreignCollectionName, String foreignKeyField, String matchingKeyField, String as) {
        // Note the order: Mongo's lookup takes the local field before the foreign one. Here the
        // local field is matchingKeyField and the foreign field is foreignKeyField.
        return Aggregates.lookup(foreignCollectionName, matchingKeyField, foreignKeyField, as);
    }

    Bson retrieveFields(String fieldArrayName, List<String> fields) {
        return Aggregates.project(Projections.fields(projections(fieldArrayName, fields)));
    }

    Bson sortBy(String sortField, String order) {
        // Only "desc", in any case, sorts descending. Any other value, null included, sorts
        // ascending.
        return Aggregates.sort("desc".equalsIgnoreCase(order) ? Sorts.descending(sortField) : Sorts.ascending(sortField));
    }

    Bson skip(int page, int perPage) {
        // Pages are 1-based. Page 3 with 20 per page skips 40 documents.
        return Aggregates.skip((page - 1) * perPage);
    }

    Bson limit(int perPage) {
        return Aggregates.limit(perPage);
    }

    Bson unwind(String fieldName) {
        // Documents whose field is missing or an empty array are dropped by this stage.
        return Aggregates.unwind("$" + fieldName);
    }

    /**
     * This group method is used in usage summary retrieval and is supposed to calculate the counts of usages in
     * queries of views (fieldName = type, prefix = referencedViews)
     */
    Bson groupBy(String prefix, String fieldName) {
        // Yields one document per distinct value, with the value in _id and the number of
        // documents in "count".
        return Aggregates.group("$" + prefix + "." + fieldName, Accumulators.sum(COUNT_FIELD_NAME, 1));
    }
    //end of middle stages

    //utility methods used in the stage methods above

    /**
     * This method prepares the field projections passed to it by adding the field array as a prefix of the separate fields
     * It also excludes the document's _id field
     */
    private List<Bson> projections(String fieldArrayName, List<String> fields) {
        List<Bson> projections = new ArrayList<>(includeProjectionsPrefixed(fieldArrayName, fields));
        projections.add(Projections.excludeId());
        return projections;
    }

    private List<Bson> includeProjectionsPrefixed(String fieldArrayName, List<String> fields) {
        return fields.stream().map(field -> Projections.include(fieldArrayName + "." + field)).collect(Collectors.toList());
    }

    private List<Bson> includeProjections(List<String> fields) {
        return fields.stream().map(Projections::include).collect(Collectors.toList());
    }
}
