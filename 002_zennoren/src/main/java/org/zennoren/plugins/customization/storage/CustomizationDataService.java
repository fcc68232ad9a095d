/*
 * Reads and writes CustomizationDataRecord documents in the customization_data MongoDB collection,
 * grouping them by their type string. The constructor wraps the collection once with the supplied
 * mapper, and every method then goes through that shared wrapper. As a singleton, one instance
 * serves all callers. saveOnlyOfType keeps one document per type by upserting on the type, while
 * save stores by id. The delete methods report how many documents were removed.
 */
package org.zennoren.plugins.customization.storage;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.WriteConcern;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.DBQuery;
import org.mongojack.JacksonDBCollection;
import org.mongojack.WriteResult;

@Singleton
class CustomizationDataService {
    public static final String COLLECTION_NAME = "customization_data";

    private final JacksonDBCollection<CustomizationDataRecord, ObjectId> customizationCollection;

    @Inject
    public CustomizationDataService(MongoConnection mongoConnection, MongoJackObjectMapperProvider objectMapperProvider) {
        final DB mongoDatabase = mongoConnection.getDatabase();
        final DBCollection collection = mongoDatabase.getCollection(COLLECTION_NAME);
        // The mapper from the provider converts records through their Jackson and mongojack
        // annotations, and ObjectId is the declared key type used by findOneById and removeById.
        this.customizationCollection = JacksonDBCollection.wrap(collection, CustomizationDataRecord.class, ObjectId.class,
                objectMapperProvider.get());
    }

    /**
     * Returns an empty list when no document has this type. The query sets no sort, so callers
     * should not rely on the order.
     */
    public List<CustomizationDataRecord> getAllByType(String type) {
        return customizationCollection.find(DBQuery.is("type", type)).toArray();
    }

    /**
     * new ObjectId throws IllegalArgumentException for a string that is not a valid hexadecimal
     * ObjectId. An unknown but valid id gives an empty Optional.
     */
    public Optional<CustomizationDataRecord> getById(String id) {
        return Optional.ofNullable(customizationCollection.findOneById(new ObjectId(id)));
    }

    // Upserts the record so that only one record of its type is kept.
    public CustomizationDataRecord saveOnlyOfType(CustomizationDataRecord record) throws CustomizationStorageException {
        // Passing upsert true and multi false inserts the record when no document has this type
        // and otherwise updates only the first match. JOURNALED waits until the write is in the
        // journal. The record is returned unchanged, so its id is not filled in from the database.
        final WriteResult<CustomizationDataRecord, ObjectId> save = customizationCollection.update(DBQuery.is("type", record.type()), record, true, false, WriteConcern.JOURNALED);
        if (save.getWriteResult().wasAcknowledged()) {
            return record;
        } else {
            throw new CustomizationStorageException("Failed to save customization data");
        }
    }

    public CustomizationDataRecord save(CustomizationDataRecord record) throws CustomizationStorageException {
        // The returned record is the saved object from the write result rather than the argument.
        final WriteResult<CustomizationDataRecord, ObjectId> save = customizationCollection.save(record);
        if (save.getWriteResult().wasAcknowledged()) {
            return save.getSavedObject();
        } else {
            throw new CustomizationStorageException("Failed to save customization data");
        }
    }

    /**
     * Returns how many documents were removed, which is 0 when the id is unknown. An invalid id
     * string throws before any query.
     */
    public int deleteOne(String id) {
        final WriteResult<CustomizationDataRecord, ObjectId> delete = customizationCollection.removeById(new ObjectId(id));
        return delete.getN();
    }

    /**
     * Removes every document of the type, so the count may exceed one.
     */
    public int deleteAllByType(String type) {
        final WriteResult<CustomizationDataRecord, ObjectId> delete = customizationCollection.remove(DBQuery.is("type", type));
        return delete.getN();
    }


}
