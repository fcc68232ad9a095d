// Stand-in for the host server's lookup table store: only the members this project calls.
package org.graylog2.lookup.db;

import com.mongodb.BasicDBObject;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.lookup.dto.LookupTableDto;
import org.mongojack.DBQuery;

/** Lookup tables in "lut_tables" (unique name). */
@Singleton
public class DBLookupTableService extends PaginatedDbService<LookupTableDto> {
    @Inject
    public DBLookupTableService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, LookupTableDto.class, "lut_tables");
        db.createIndex(new BasicDBObject("name", 1), new BasicDBObject("unique", true));
    }

    /** Looks up by id when idOrName is an object id, by name otherwise. */
    @Override
    public Optional<LookupTableDto> get(String idOrName) {
        if (ObjectId.isValid(idOrName)) {
            return Optional.ofNullable(db.findOneById(new ObjectId(idOrName)));
        }
        return Optional.ofNullable(db.findOne(DBQuery.is("name", idOrName)));
    }

    public void deleteAndPostEventImmutable(String id) {
        delete(id);
    }

    public java.util.Collection<LookupTableDto> findByDataAdapterIds(java.util.Set<String> dataAdapterIds) {
        return asImmutableList(db.find(DBQuery.in("data_adapter", dataAdapterIds)));
    }

    /** One node: no other node has tables to reload. */
    public void postBulkUpdate(java.util.Collection<LookupTableDto> tables) {
    }
}
