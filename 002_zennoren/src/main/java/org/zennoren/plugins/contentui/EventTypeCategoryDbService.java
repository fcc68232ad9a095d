/*
 * Stores event type categories in the event_type_category collection through the shared content UI
 * base service. It declares category plus sub-category as ascending unique index keys and looks
 * one entry up by that pair.
 */
package org.zennoren.plugins.contentui;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.Optional;

import javax.inject.Inject;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.DBSort;

public class EventTypeCategoryDbService extends ContentUiDbService<EventTypeCategory> {

    private static final DBObject UNIQUE_KEY = DBSort.asc(EventTypeCategory.FLD_CATEGORY).asc(EventTypeCategory.FLD_SUB_CATEGORY);

    private static final String COLLECTION_NAME = "event_type_category";

    @Inject
    public EventTypeCategoryDbService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mongoMapper) {
        super(mongoConnection, mongoMapper, COLLECTION_NAME, EventTypeCategory.class, EventTypeCategory::id);
    }

    @Override
    protected Optional<DBObject> createUniqueIndexKeys() {
        return Optional.of(UNIQUE_KEY);
    }

    /**
     * Matches both fields exactly in one query and returns empty when no document has this pair; a
     * null argument matches documents where that field is null or absent, as MongoDB treats a null
     * query value.
     */
    public Optional<EventTypeCategory> findByCategoryAndSubCategory(String category, String subCategory) {
        DBObject query = new BasicDBObject(EventTypeCategory.FLD_CATEGORY, category).append(EventTypeCategory.FLD_SUB_CATEGORY, subCategory);
        return findOne(query);
    }
}
