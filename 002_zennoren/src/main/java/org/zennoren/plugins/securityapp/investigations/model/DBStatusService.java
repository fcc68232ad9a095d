/*
 * Persists Status documents through the paginated MongoDB base service, with a unique ascending
 * index on the status text. findPaginated parses the search string into a query and pages and
 * sorts it. Bare terms match the text and "id:" matches the ObjectId. getByValue looks a status up
 * by its text, and update rewrites the text and then reads the document back.
 */
package org.zennoren.plugins.securityapp.investigations.model;

import com.mongodb.BasicDBObject;
import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQueryField;
import org.graylog2.search.SearchQueryParser;
import org.mongojack.DBQuery;
import org.mongojack.DBUpdate;

import javax.inject.Inject;
import javax.inject.Singleton;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Stores investigation statuses in "investigation_statuses" with unique texts.
 */
@Singleton
public class DBStatusService extends PaginatedDbService<Status> {
    public static final String COLLECTION_NAME = "investigation_statuses";
    private final SearchQueryParser searchQueryParser = new SearchQueryParser(Status.FIELD_STATUS,
            Map.of("id", SearchQueryField.create("_id", SearchQueryField.Type.OBJECT_ID)));

    @Inject
    public DBStatusService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, Status.class, COLLECTION_NAME);
        // Rejects duplicate status texts, both on insert and when update renames a status.
        db.createIndex(new BasicDBObject(Status.FIELD_STATUS, 1), new BasicDBObject("unique", true));
    }

    public PaginatedList<Status> findPaginated(String query, int page, int perPage, String order, String sort,
                                               Predicate<Status> filter) {
        final DBQuery.Query dbQuery = searchQueryParser.parse(query).toDBQuery();
        // A null filter takes the plain query path, which applies no predicate.
        return filter == null
                ? findPaginatedWithQueryAndSort(dbQuery, getSortBuilder(order, sort), page, perPage)
                : findPaginatedWithQueryFilterAndSort(dbQuery, filter, getSortBuilder(order, sort), page, perPage);
    }

    public Optional<Status> getByValue(String value) {
        // The unique index allows at most one match, and no match gives an empty Optional.
        return Optional.ofNullable(db.findOne(DBQuery.is(Status.FIELD_STATUS, value)));
    }

    /** Sets the text and returns the stored status. */
    public Status update(String id, String value) {
        // new ObjectId throws IllegalArgumentException for an id that is not a valid ObjectId hex
        // string.
        db.updateById(new ObjectId(id), DBUpdate.set(Status.FIELD_STATUS, value));
        // Reads the document back after the write. An empty result makes orElseThrow throw
        // NoSuchElementException instead of returning null.
        return get(id).orElseThrow();
    }
}
