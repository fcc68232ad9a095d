// Stand-in for the host server's lookup cache store (collection "lut_caches"): only the members this project calls.
package org.graylog2.lookup.db;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.lookup.dto.CacheDto;
import org.mongojack.DBQuery;

import javax.inject.Inject;
import java.util.Optional;
import java.util.Set;

public class DBCacheService extends PaginatedDbService<CacheDto> {
    @Inject
    public DBCacheService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        super(mongoConnection, mapper, CacheDto.class, "lut_caches");
    }

    /** By id when the argument is an object id, otherwise by name. */
    @Override
    public Optional<CacheDto> get(String idOrName) {
        if (ObjectId.isValid(idOrName)) {
            return super.get(idOrName);
        }
        return Optional.ofNullable(db.findOne(DBQuery.is("name", idOrName)));
    }

    public void deleteAndPostEventImmutable(String id) {
        delete(id);
    }

    public void postBulkUpdate(Set<String> ids) {
        // one node only: there is no other node whose caches would have to be reloaded
    }
}
