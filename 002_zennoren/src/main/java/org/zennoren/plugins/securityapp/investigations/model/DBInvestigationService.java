/*
 * Investigation store built on the paginated Mongo service it extends. Listing parses a search
 * string into a Mongo query. It runs that query with paging and sorting, adding an in-memory
 * predicate when one is given. Other methods update fields in place or run exact-match lookups
 * that return every match, unpaged.
 */
package org.zennoren.plugins.securityapp.investigations.model;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQueryField;
import org.graylog2.search.SearchQueryParser;
import org.joda.time.DateTime;
import org.mongojack.DBQuery;
import org.mongojack.DBUpdate;

import javax.inject.Inject;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stores investigations in "investigations". Free text in a query matches the name.
 */
public class DBInvestigationService extends PaginatedDbService<Investigation> {
    public static final String COLLECTION_NAME = "investigations";
    /**
     * Terms without a field name search "name"; "id" is matched against _id as an ObjectId, and
     * "status" and "assigned_to" against their stored fields.
     */
    private final SearchQueryParser searchQueryParser = new SearchQueryParser("name", Map.of(
            "id", SearchQueryField.create("_id", SearchQueryField.Type.OBJECT_ID),
            "status", SearchQueryField.create(Investigation.FIELD_STATUS),
            "assigned_to", SearchQueryField.create("assigned_to")));

    @Inject
    public DBInvestigationService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, Investigation.class, COLLECTION_NAME);
    }

    /**
     * Saves a copy with the new timestamp; the passed investigation is not changed.
     */
    public Investigation saveWithUpdatedAt(Investigation investigation, DateTime updatedAt) {
        return save(investigation.toBuilder().updatedAt(updatedAt).build());
    }

    public PaginatedList<Investigation> findPaginated(String query, int page, int perPage, String order, String sort,
                                                      Predicate<Investigation> filter) {
        final DBQuery.Query dbQuery = searchQueryParser.parse(query).toDBQuery();
        // With no filter only the database query narrows the results; a filter adds a Java
        // predicate on top of it.
        return filter == null
                ? findPaginatedWithQueryAndSort(dbQuery, getSortBuilder(order, sort), page, perPage)
                : findPaginatedWithQueryFilterAndSort(dbQuery, filter, getSortBuilder(order, sort), page, perPage);
    }

    public int delete(Investigation investigation) {
        // Returns the count reported by the inherited delete for this id.
        return delete(investigation.id());
    }

    public void markArchived(String id, boolean archived, DateTime updatedAt) {
        // Sets only the two fields by id without loading the document; new ObjectId throws
        // IllegalArgumentException for a malformed id.
        db.updateById(new ObjectId(id), new DBUpdate.Builder().set(Investigation.FIELD_ARCHIVED, archived)
                .set(Investigation.FIELD_UPDATED_AT, updatedAt));
    }

    public List<Investigation> getWithStatus(String status) {
        // Exact match on the stored status; all matches are loaded into memory.
        return db.find(DBQuery.is(Investigation.FIELD_STATUS, status)).toArray();
    }

    public List<Investigation> getWithPriority(int priority) {
        // Matches the stored integer priority value, not a Priority id, so investigations at
        // priority 3 match getWithPriority(3).
        return db.find(DBQuery.is(Investigation.FIELD_PRIORITY, priority)).toArray();
    }
}
