/*
 * Keeps LookupEntityMapping documents in a MongoDB collection through the db handle of
 * PaginatedDbService. The constructor requests an index on the id field each time the service is
 * built. Single lookups, by mapping id or by data adapter id, return an Optional that is empty
 * when no document matches, while the batch read and delete methods match any document whose id is
 * in the given set with one query each.
 */
package org.zennoren.plugins.illuminate.lookup;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.mongojack.DBCursor;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;

/**
 * MongoDB persistence service for LookupEntityMapping
 */
public class DBLookupEntityMappingService extends PaginatedDbService<LookupEntityMapping> {
    private static final String COLLECTION_NAME = "illuminate_lut_entity_mapping";

    @Inject
    public DBLookupEntityMappingService(final MongoConnection mongoConnection, final MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, LookupEntityMapping.class, COLLECTION_NAME);
        db.createIndex(DBSort.asc(LookupEntityMapping.FIELD_ID));
    }

    public void insertMappings(List<LookupEntityMapping> mappings) {
        // Skips the database call entirely for an empty list, so callers may pass empty batches.
        if(!mappings.isEmpty()){
            db.insert(mappings);
        }
    }

    public Optional<LookupEntityMapping> getByAdapterId(String id) {
        // When several documents share an adapter id, findOne returns just one of them.
        return Optional.ofNullable(db.findOne(DBQuery.is(LookupEntityMapping.FIELD_DATA_ADAPTER_ID, id)));
    }


    public Collection<LookupEntityMapping> getMappingsForIds(Set<String> ids) {
        // An $in query matches each document whose id is in the set; ids with no document are
        // silently absent from the result.
        DBQuery.Query query = DBQuery.in(LookupEntityMapping.FIELD_ID, ids);
        DBCursor<LookupEntityMapping> dbCursor = db.find(query);
        return asImmutableList(dbCursor);
    }

    @Override
    public Optional<LookupEntityMapping> get(String id) {
        return Optional.ofNullable(db.findOne(DBQuery.is(LookupEntityMapping.FIELD_ID, id)));
    }

    public void deleteMappingsByIds(Set<String> ids) {
        DBQuery.Query query = DBQuery.in(LookupEntityMapping.FIELD_ID, ids);
        db.remove(query);
    }

    public Collection<LookupEntityMapping> findAll() {
        // The try block closes the cursor once its results have been copied into the list.
        try (DBCursor<LookupEntityMapping> cursor = db.find()) {
            return asImmutableList(cursor);
        }
    }
}
