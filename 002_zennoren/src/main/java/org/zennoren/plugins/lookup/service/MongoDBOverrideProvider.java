/*
 * Keeps override key/value pairs per adapter in a MongoDB collection and serves them through the
 * IlluminateOverrideProvider interface. Each entry records both the adapter it was inserted for
 * and a mapped adapter id. Reads can match either id, while the bulk delete matches only
 * data_adapter_id. A unique index allows one document per adapter id and key.
 */
package org.zennoren.plugins.lookup.service;

import com.mongodb.BasicDBObject;
import com.mongodb.BasicDBObjectBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateCSVFileOverrideEntry;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateOverrideProvider;
import org.zennoren.plugins.lookup.dto.MongoDBOverrideEntry;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.mongojack.DBCursor;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.WriteResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoDBOverrideProvider extends PaginatedDbService<MongoDBOverrideEntry> implements IlluminateOverrideProvider {
    public static final String OVERRIDE_TYPE = "mongo";

    private static final Logger LOG = LoggerFactory.getLogger(MongoDBOverrideProvider.class);

    private static final String COLLECTION_NAME = "illuminate_lut_overrides";

    @Inject
    public MongoDBOverrideProvider(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, MongoDBOverrideEntry.class, COLLECTION_NAME);

        db.createIndex(DBSort.asc("data_adapter_id"));
        db.createIndex(BasicDBObjectBuilder
                        .start()
                        .add("data_adapter_id", 1)
                        .add("key", 1)
                        .get(),
                new BasicDBObject("unique", true));
    }

    /**
     * An adapterId that is a valid ObjectId (24 hex characters) is matched against
     * mapped_data_adapter_id, and any other value against data_adapter_id. The returned entry
     * carries the adapterId as passed in, not the stored one.
     */
    @Override
    public Optional<IlluminateCSVFileOverrideEntry> getByAdapterIdAndKey(String adapterId, String key) {
        MongoDBOverrideEntry entry;
        if (ObjectId.isValid(adapterId)) {
            entry = db.findOne(DBQuery.and(
                    DBQuery.is("mapped_data_adapter_id", adapterId),
                    DBQuery.is("key", key)));
        } else {
            entry = db.findOne(DBQuery.and(
                    DBQuery.is("data_adapter_id", adapterId),
                    DBQuery.is("key", key))
            );
        }
        if (entry == null) {
            return Optional.empty();
        }
        return Optional.of(IlluminateCSVFileOverrideEntry.create(adapterId, key, entry.value()));
    }

    /**
     * Collects matches on either id field into a key-to-value map. Collectors.toMap throws
     * IllegalStateException if two matched documents share a key, for instance one found by
     * data_adapter_id and one by mapped_data_adapter_id. It throws NullPointerException on a null
     * value.
     */
    @Override
    public Map<String, String> getByAdapterId(String adapterId) {
        final DBCursor<MongoDBOverrideEntry> entries = db.find(
                DBQuery.or(
                        DBQuery.is("data_adapter_id", adapterId),
                        DBQuery.is("mapped_data_adapter_id", adapterId)
                )
        );
        return entries.toArray()
                .stream()
                .collect(Collectors.toMap(
                        MongoDBOverrideEntry::key,
                        MongoDBOverrideEntry::value)
                );
    }

    /**
     * Only data_adapter_id is matched, so entries reachable solely through mapped_data_adapter_id
     * remain.
     */
    @Override
    public void deleteAllByAdapterId(String adapterId) {
        WriteResult<MongoDBOverrideEntry, ObjectId> result = db.remove(
                DBQuery.is("data_adapter_id", adapterId));
        LOG.debug("Removed {} entries in override table for data adapter {}", result.getN(), adapterId);
    }

    /**
     * Builds one document per map entry and inserts them in a single call. With caseInsensitive,
     * keys are lowercased under Locale.ENGLISH, so HostA becomes hosta. getByAdapterIdAndKey
     * matches keys exactly, so it finds such a key only when given the lowercased form. HostA and
     * hosta in one map collapse to the same key, and the unique index then rejects the insert. The
     * unique index likewise rejects a key already stored for this adapter.
     */
    @Override
    public void insertOverridesForAdapterId(String adapterId, String mappedAdapterId, boolean caseInsensitive, Map<String, String> overrides) {
        List<MongoDBOverrideEntry> entries = overrides.entrySet()
                .stream()
                .map(entry -> MongoDBOverrideEntry.builder()
                        .dataAdapterId(adapterId)
                        .mappedDataAdapterId(mappedAdapterId)
                        .key(caseInsensitive ? String.valueOf(entry.getKey()).toLowerCase(Locale.ENGLISH) : entry.getKey())
                        .value(entry.getValue()).build())
                .collect(Collectors.toList());
        db.insert(entries);
        LOG.debug("Inserted overrides for data adapter {}", adapterId);
    }
}
