/*
 * The asset store in MongoDB, built on the paginated base service. The constructor ensures a
 * case-insensitive unique index on asset name. findPaginated turns a user search string into a
 * Mongo query over the mapped fields and can apply an in-memory filter. The save, delete and
 * update helpers write first and post their event only after the write returns, so a write that
 * throws sends no event.
 */
package org.zennoren.plugins.securityapp.asset.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.EventBus;
import com.mongodb.BasicDBObject;

import java.util.List;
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
import org.mongojack.DBUpdate;
import org.zennoren.plugins.securityapp.asset.events.AssetDeleted;
import org.zennoren.plugins.securityapp.asset.events.AssetSaved;

/**
 * Stores assets in the "assets" collection. Writes that change assets post AssetSaved or AssetDeleted
 * on the event bus, so the in-memory lookups drop stale entries.
 */
@Singleton
public class DBAssetService extends PaginatedDbService<AssetDto> {
    public static final String COLLECTION_NAME = "assets";

    /**
     * Maps the search keys users may type to stored fields: "id" is parsed as an ObjectId, and
     * "type" reaches into the nested details document, so type:machine matches on details.type.
     */
    private static final Map<String, SearchQueryField> ALLOWED_FIELDS = ImmutableMap.<String, SearchQueryField>builder()
            .put("id", SearchQueryField.create("_id", SearchQueryField.Type.OBJECT_ID))
            .put(AssetDto.FIELD_NAME, SearchQueryField.create(AssetDto.FIELD_NAME))
            .put(AssetDto.FIELD_CATEGORY, SearchQueryField.create(AssetDto.FIELD_CATEGORY))
            .put(AssetDto.FIELD_IMPORTED_FROM, SearchQueryField.create(AssetDto.FIELD_IMPORTED_FROM))
            .put("type", SearchQueryField.create("details.type"))
            .build();

    /**
     * Terms without a field prefix search the name field.
     */
    private final SearchQueryParser searchQueryParser = new SearchQueryParser(AssetDto.FIELD_NAME, ALLOWED_FIELDS);
    private final EventBus eventBus;

    @Inject
    public DBAssetService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper, EventBus eventBus) {
        super(mongoConnection, mapper, AssetDto.class, COLLECTION_NAME);
        this.eventBus = eventBus;
        // Collation en with strength 2 compares letters and accents but not case, so the unique
        // index rejects "Server" when "server" already exists.
        db.createIndex(new BasicDBObject(AssetDto.FIELD_NAME, 1), new BasicDBObject("unique", true)
                .append("collation", new BasicDBObject("locale", "en").append("strength", 2)));
    }

    /** A null filter lets every match through. */
    public PaginatedList<AssetDto> findPaginated(String query, int page, int perPage, String order, String sort,
                                                 Predicate<AssetDto> filter) {
        final DBQuery.Query dbQuery = searchQueryParser.parse(query).toDBQuery();
        return filter == null
                ? findPaginatedWithQueryAndSort(dbQuery, getSortBuilder(order, sort), page, perPage)
                : findPaginatedWithQueryFilterAndSort(dbQuery, filter, getSortBuilder(order, sort), page, perPage);
    }

    public AssetDto saveAndPostEvent(AssetDto assetDto) {
        // The event carries the value that save returned rather than the argument.
        final AssetDto saved = save(assetDto);
        eventBus.post(AssetSaved.create(saved));
        return saved;
    }

    public void deleteAndPostEvent(String id) {
        delete(id);
        // The event is posted only after delete returns, so a delete that throws sends no event.
        eventBus.post(AssetDeleted.create(id));
    }

    /** Matches a field holding the value, or a list field with the value as an element. */
    public List<AssetDto> getAllByAssetField(String field, String value) {
        return db.find(DBQuery.is(field, value)).toArray();
    }

    public List<AssetDto> getWithCategory(String category) {
        return db.find(DBQuery.is(AssetDto.FIELD_CATEGORY, category)).toArray();
    }

    public List<AssetDto> getWithPriority(Integer priority) {
        // By Mongo equality rules, a null priority also matches assets that have no priority
        // field.
        return db.find(DBQuery.is(AssetDto.FIELD_PRIORITY, priority)).toArray();
    }

    /** Sets the given fields (dotted paths like "details.hostnames") of one asset. */
    public void updateValuesAndPostEvent(String id, Map<String, Object> fieldValues) {
        final DBUpdate.Builder update = new DBUpdate.Builder();
        // Each map entry becomes one $set on its key, so a map with "details.hostnames" and
        // "category" changes both in a single update.
        fieldValues.forEach(update::set);
        // new ObjectId throws IllegalArgumentException for an id that is not a 24-character hex
        // string, before anything is written.
        db.updateById(new ObjectId(id), update);
        // Re-reading hands listeners the whole document after the update; if no asset has this id,
        // no event is posted.
        final Optional<AssetDto> updated = get(id);
        updated.ifPresent(asset -> eventBus.post(AssetSaved.create(asset)));
    }
}
