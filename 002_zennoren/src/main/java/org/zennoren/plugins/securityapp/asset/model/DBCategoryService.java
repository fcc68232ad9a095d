/*
 * The category store in MongoDB, built on the paginated base service. The constructor's unique
 * index has no collation, so uniqueness is case-sensitive, unlike the asset name index, and
 * "Servers" and "servers" can both exist. CategoryResource relies on the DuplicateKeyException
 * from this index to refuse a name that is already taken.
 */
package org.zennoren.plugins.securityapp.asset.model;

import com.mongodb.BasicDBObject;

import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQueryField;
import org.graylog2.search.SearchQueryParser;
import org.mongojack.DBQuery;

/**
 * Stores asset categories in "asset_categories"; each category name exists once.
 */
@Singleton
public class DBCategoryService extends PaginatedDbService<Category> {
    public static final String COLLECTION_NAME = "asset_categories";

    /**
     * Bare search terms match on the category name, and the only other mapped key is id, which is
     * parsed as an ObjectId.
     */
    private final SearchQueryParser searchQueryParser = new SearchQueryParser(Category.FIELD_CATEGORY,
            Map.of("id", SearchQueryField.create("_id", SearchQueryField.Type.OBJECT_ID)));

    @Inject
    public DBCategoryService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, Category.class, COLLECTION_NAME);
        db.createIndex(new BasicDBObject(Category.FIELD_CATEGORY, 1), new BasicDBObject("unique", true));
    }

    public PaginatedList<Category> findPaginated(String query, int page, int perPage, String order, String sort) {
        return findPaginatedWithQueryAndSort(searchQueryParser.parse(query).toDBQuery(), getSortBuilder(order, sort), page, perPage);
    }

    public Optional<Category> getByValue(String category) {
        // This is an exact, case-sensitive match; findOne gives null when nothing matches, which
        // becomes an empty Optional.
        return Optional.ofNullable(db.findOne(DBQuery.is(Category.FIELD_CATEGORY, category)));
    }
}
