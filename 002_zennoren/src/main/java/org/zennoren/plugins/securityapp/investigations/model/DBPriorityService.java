/*
 * Persists Priority documents through the paginated MongoDB base service and looks them up by text
 * or by numeric value. The constructor ensures a unique ascending index on the text field, so
 * inserting or renaming to a text that already exists fails in the database. findPaginated turns a
 * search string into a MongoJack query, then pages and sorts it. It uses the predicate variant of
 * the base method only when a filter is given. getHighestPriority finds the top value by sorting
 * descending.
 */
package org.zennoren.plugins.securityapp.investigations.model;

import com.mongodb.BasicDBObject;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQueryField;
import org.graylog2.search.SearchQueryParser;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.DBUpdate;
import org.zennoren.plugins.securityapp.common.model.Priority;

/**
 * Stores investigation priorities in "investigation_priorities": unique texts, ordered by their integer value.
 */
@Singleton
public class DBPriorityService extends PaginatedDbService<Priority> {
    public static final String COLLECTION_NAME = "investigation_priorities";

    /**
     * Bare search terms match the text field, while "id:<hex>" is mapped to the "_id" field as an
     * ObjectId.
     */
    private final SearchQueryParser searchQueryParser = new SearchQueryParser(Priority.FIELD_TEXT,
            Map.of("id", SearchQueryField.create("_id", SearchQueryField.Type.OBJECT_ID)));

    @Inject
    public DBPriorityService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, Priority.class, COLLECTION_NAME);
        // Runs on every construction. Creating an index whose spec matches an existing one is a
        // no-op in MongoDB, so repeated starts do not fail here.
        db.createIndex(new BasicDBObject(Priority.FIELD_TEXT, 1), new BasicDBObject("unique", true));
    }

    /** A null filter lets every match through. */
    public PaginatedList<Priority> findPaginated(String query, int page, int perPage, String order, String sort,
                                                 Predicate<Priority> filter) {
        final DBQuery.Query dbQuery = searchQueryParser.parse(query).toDBQuery();
        // Both branches use the same sort from getSortBuilder(order, sort). Only whether a
        // predicate was passed decides which base method runs.
        return filter == null
                ? findPaginatedWithQueryAndSort(dbQuery, getSortBuilder(order, sort), page, perPage)
                : findPaginatedWithQueryFilterAndSort(dbQuery, filter, getSortBuilder(order, sort), page, perPage);
    }

    public Optional<Priority> getByText(String text) {
        // findOne gives null on no match, which Optional.ofNullable turns into empty. The unique
        // index allows at most one matching document.
        return Optional.ofNullable(db.findOne(DBQuery.is(Priority.FIELD_TEXT, text)));
    }

    public Optional<Priority> getByValue(Integer value) {
        // The value field has no unique index here, so if several priorities share a value,
        // findOne returns only one of them.
        return Optional.ofNullable(db.findOne(DBQuery.is(Priority.FIELD_PRIORITY, value)));
    }

    /** The highest stored value, 0 without priorities. */
    public int getHighestPriority() {
        // Sorting descending with a limit of one reads only the top document, and
        // try-with-resources closes the cursor. For example, stored values 1, 3 and 2 give 3.
        try (var cursor = db.find().sort(DBSort.desc(Priority.FIELD_PRIORITY)).limit(1)) {
            return cursor.hasNext() ? cursor.next().priority() : 0;
        }
    }

    public void updateText(String id, String text) {
        // new ObjectId throws IllegalArgumentException if id is not a valid hex ObjectId string.
        // Only the text field changes, and a text already used elsewhere is rejected by the unique
        // index.
        db.updateById(new ObjectId(id), DBUpdate.set(Priority.FIELD_TEXT, text));
    }

    public void updatePriority(String id, int priority) {
        // Sets only the numeric field. Nothing here checks whether another priority already holds
        // this number.
        db.updateById(new ObjectId(id), DBUpdate.set(Priority.FIELD_PRIORITY, priority));
    }
}
