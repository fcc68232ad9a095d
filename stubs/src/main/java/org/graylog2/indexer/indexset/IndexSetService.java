// Stand-in for the host server's index set store: index set settings in the "index_sets" collection.
package org.graylog2.indexer.indexset;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.graylog2.indexer.IndexSetConfig;

@Singleton
public class IndexSetService {
    private final MongoCollection<Document> collection;
    private final ObjectMapper objectMapper;
    private final org.mongojack.JacksonDBCollection<org.graylog2.indexer.indexset.IndexSetConfig, ObjectId> configs;

    @Inject
    public IndexSetService(MongoConnection mongoConnection, ObjectMapper objectMapper) {
        this.collection = mongoConnection.getMongoDatabase().getCollection("index_sets");
        this.objectMapper = objectMapper;
        this.configs = org.mongojack.JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("index_sets"),
                org.graylog2.indexer.indexset.IndexSetConfig.class, ObjectId.class,
                new org.graylog2.bindings.providers.MongoJackObjectMapperProvider(objectMapper).get());
    }

    public Optional<org.graylog2.indexer.indexset.IndexSetConfig> findOne(org.mongojack.DBQuery.Query query) {
        return Optional.ofNullable(configs.findOne(query));
    }

    public org.graylog2.indexer.indexset.IndexSetConfig save(org.graylog2.indexer.indexset.IndexSetConfig config) {
        return configs.save(config).getSavedObject();
    }

    public Optional<IndexSetConfig> get(String id) {
        return ObjectId.isValid(id) ? Optional.ofNullable(collection.find(Filters.eq("_id", new ObjectId(id))).first()).map(this::read) : Optional.empty();
    }

    public List<IndexSetConfig> findAll() {
        final List<IndexSetConfig> result = new ArrayList<>();
        collection.find().forEach(document -> result.add(read(document)));
        return result;
    }

    public IndexSetConfig save(IndexSetConfig config) {
        final ObjectId id = config.id() == null ? new ObjectId() : new ObjectId(config.id());
        final Document document = new Document(objectMapper.convertValue(config.withId(null), Map.class));
        document.remove("id");
        collection.replaceOne(Filters.eq("_id", id), document.append("_id", id), new com.mongodb.client.model.ReplaceOptions().upsert(true));
        return config.withId(id.toHexString());
    }

    private IndexSetConfig read(Document document) {
        final Document copy = new Document(document);
        copy.put("id", copy.remove("_id").toString());
        return objectMapper.convertValue(copy, IndexSetConfig.class);
    }
}
