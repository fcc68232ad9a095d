// Stand-in for the host server's index set store: index set settings in the "index_sets" collection.
package org.graylog2.indexer.indexset;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;

@Singleton
public class IndexSetService {
    private final org.mongojack.JacksonDBCollection<IndexSetConfig, ObjectId> configs;

    @Inject
    public IndexSetService(MongoConnection mongoConnection, ObjectMapper objectMapper) {
        this.configs = org.mongojack.JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("index_sets"),
                IndexSetConfig.class, ObjectId.class,
                new org.graylog2.bindings.providers.MongoJackObjectMapperProvider(objectMapper).get());
    }

    public Optional<IndexSetConfig> findOne(org.mongojack.DBQuery.Query query) {
        return Optional.ofNullable(configs.findOne(query));
    }

    public IndexSetConfig save(IndexSetConfig config) {
        return configs.save(config).getSavedObject();
    }

    public Optional<IndexSetConfig> get(String id) {
        return ObjectId.isValid(id) ? Optional.ofNullable(configs.findOneById(new ObjectId(id))) : Optional.empty();
    }

    public List<IndexSetConfig> findAll() {
        return configs.find().toArray();
    }
}
