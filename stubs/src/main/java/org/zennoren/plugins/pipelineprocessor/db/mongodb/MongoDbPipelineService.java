// Stand-in for the host pipeline processor's pipeline store in MongoDB (collection "pipeline_processor_pipelines").
package org.zennoren.plugins.pipelineprocessor.db.mongodb;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.NotFoundException;
import org.mongojack.DBQuery;
import org.mongojack.JacksonDBCollection;
import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;
import org.zennoren.plugins.pipelineprocessor.db.PipelineService;

import javax.inject.Inject;
import java.util.Collection;
import java.util.Optional;

public class MongoDbPipelineService implements PipelineService {
    private final JacksonDBCollection<PipelineDao, org.bson.types.ObjectId> collection;

    @Inject
    public MongoDbPipelineService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        this.collection = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("pipeline_processor_pipelines"),
                PipelineDao.class, org.bson.types.ObjectId.class, mapper.get());
    }

    @Override
    public PipelineDao save(PipelineDao pipeline) {
        return collection.save(pipeline).getSavedObject();
    }

    @Override
    public PipelineDao load(String id) throws NotFoundException {
        return Optional.ofNullable(org.bson.types.ObjectId.isValid(id) ? collection.findOneById(new org.bson.types.ObjectId(id)) : null)
                .orElseThrow(() -> new NotFoundException("No pipeline with id " + id));
    }

    @Override
    public PipelineDao loadByName(String name) throws NotFoundException {
        return Optional.ofNullable(collection.findOne(DBQuery.is("title", name)))
                .orElseThrow(() -> new NotFoundException("No pipeline with name " + name));
    }

    @Override
    public Collection<PipelineDao> loadAll() {
        return collection.find().toArray();
    }

    @Override
    public void delete(String id) {
        collection.removeById(new org.bson.types.ObjectId(id));
    }

    @Override
    public long count(DBQuery.Query query) {
        return collection.getCount(query);
    }
}
