// Stand-in for the host server's data adapter store: only the members this project calls.
package org.graylog2.lookup.db;

import com.google.common.eventbus.EventBus;
import com.mongodb.BasicDBObject;

import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.lookup.events.DataAdaptersDeleted;
import org.mongojack.DBQuery;

/**
 * Data adapters in "lut_data_adapters" (unique name). Deleting one posts DataAdaptersDeleted; on this single
 * node the cluster event reaches the server event bus directly.
 */
@Singleton
public class DBDataAdapterService extends PaginatedDbService<DataAdapterDto> {
    private final EventBus eventBus;

    @Inject
    public DBDataAdapterService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper, EventBus eventBus) {
        super(mongoConnection, mapper, DataAdapterDto.class, "lut_data_adapters");
        this.eventBus = eventBus;
        db.createIndex(new BasicDBObject("name", 1), new BasicDBObject("unique", true));
    }

    /** Looks up by id when idOrName is an object id, by name otherwise. */
    @Override
    public Optional<DataAdapterDto> get(String idOrName) {
        if (ObjectId.isValid(idOrName)) {
            return Optional.ofNullable(db.findOneById(new ObjectId(idOrName)));
        }
        return Optional.ofNullable(db.findOne(DBQuery.is("name", idOrName)));
    }

    public void deleteAndPostEvent(String idOrName) {
        get(idOrName).ifPresent(adapter -> {
            delete(adapter.id());
            eventBus.post(DataAdaptersDeleted.create(Set.of(adapter.id())));
        });
    }

    public void deleteAndPostEventImmutable(String id) {
        deleteAndPostEvent(id);
    }

    public DataAdapterDto forceSave(DataAdapterDto dto) {
        return save(dto);
    }

    public java.util.Collection<DataAdapterDto> findByIds(Set<String> ids) {
        return streamByIds(ids).toList();
    }

    /** One node: no other node has adapters to reload. */
    public void postBulkUpdate(Set<String> ids) {
    }
}
