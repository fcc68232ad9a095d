/*
 * Stores import backends through the paginated Mongo base class and adds two operations. The first
 * returns a page of one source's backends matched by a search query, optionally narrowed by an
 * in-memory predicate. The second stamps a backend with the time of its latest import.
 */
package org.zennoren.plugins.securityapp.asset.sources.model;

import java.util.Map;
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
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.mongojack.DBQuery;
import org.mongojack.DBUpdate;

/**
 * Stores import configurations in "asset_import_backends", each tied to one source.
 */
@Singleton
public class DBAssetImportBackendService extends PaginatedDbService<AssetImportBackendDto> {
    public static final String COLLECTION_NAME = "asset_import_backends";

    /**
     * Free text matches FIELD_TITLE. A query term on id is turned into an ObjectId comparison on
     * _id.
     */
    private final SearchQueryParser searchQueryParser = new SearchQueryParser(AssetImportBackendDto.FIELD_TITLE,
            Map.of("id", SearchQueryField.create("_id", SearchQueryField.Type.OBJECT_ID)));

    @Inject
    public DBAssetImportBackendService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, AssetImportBackendDto.class, COLLECTION_NAME);
    }

    /** A null filter lets every match through. */
    public PaginatedList<AssetImportBackendDto> findPaginatedForSource(String sourceId, String query, int page, int perPage,
                                                                       String order, String sort,
                                                                       Predicate<AssetImportBackendDto> filter) {
        // Joins the source match and the parsed query with AND, so a query can narrow the results
        // but never reach another source's backends.
        final DBQuery.Query dbQuery = DBQuery.and(DBQuery.is(AssetImportBackendDto.FIELD_ASSET_SOURCE_ID, sourceId),
                searchQueryParser.parse(query).toDBQuery());
        // Both branches sort with the same builder made from order and sort, and pass page and
        // perPage through unchanged.
        return filter == null
                ? findPaginatedWithQueryAndSort(dbQuery, getSortBuilder(order, sort), page, perPage)
                : findPaginatedWithQueryFilterAndSort(dbQuery, filter, getSortBuilder(order, sort), page, perPage);
    }

    public void updateLastImportedTime(String id) {
        // Sets only lastImportedAt, to the current UTC time, and leaves every other stored field
        // as it was. new ObjectId(id) throws IllegalArgumentException when id is not a valid
        // ObjectId hex string.
        db.updateById(new ObjectId(id), DBUpdate.set(AssetImportBackendDto.FIELD_LAST_IMPORTED_AT, DateTime.now(DateTimeZone.UTC)));
    }
}
