/*
 * Looks up the query strings of filters of type "queryFilter" by id, reading only the queryString
 * field from the search filters collection.
 */
package org.zennoren.plugins.searchfilters.db;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

class SearchFiltersQueryStringsRetriever {

    private final MongoCollection<Document> searchFiltersCollection;
    /**
     * The projection keeps only queryString and leaves out _id; it is built once and reused for
     * every lookup.
     */
    private final Bson projection;

    SearchFiltersQueryStringsRetriever(MongoCollection<Document> searchFiltersCollection) {
        this.searchFiltersCollection = searchFiltersCollection;
        this.projection = buildProjectionDocument();
    }

    Set<String> retrieveQueryFilters(Set<String> searchFiltersIds) {
        // A null or empty id set returns an immutable empty set without querying the database.
        if (searchFiltersIds == null || searchFiltersIds.isEmpty()) {
            return Collections.emptySet();
        } else {
            Bson filterDocument = buildFilterDocument(searchFiltersIds);
            Set<String> result = new HashSet<>();
            // Results go into a set, so identical query strings collapse into one. Ids that are
            // missing or not of type queryFilter add nothing.
            searchFiltersCollection.find(filterDocument).projection(projection).forEach(document -> result.add(document.getString("queryString")));
            return result;
        }
    }

    private Bson buildProjectionDocument() {
        return Projections.fields(Projections.include("queryString"), Projections.excludeId());
    }

    private Bson buildFilterDocument(Set<String> searchFiltersIds) {
        // Each id is parsed as an ObjectId; a malformed id throws before any query runs.
        Set<ObjectId> objectIds = searchFiltersIds.stream().map(ObjectId::new).collect(Collectors.toSet());
        return Filters.and(Filters.eq("type", "queryFilter"), Filters.in("_id", objectIds));
    }
}
