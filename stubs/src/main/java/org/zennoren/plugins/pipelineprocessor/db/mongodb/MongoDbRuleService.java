// Stand-in for the host pipeline processor's rule store in MongoDB (collection "pipeline_processor_rules").
package org.zennoren.plugins.pipelineprocessor.db.mongodb;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.NotFoundException;
import org.mongojack.DBQuery;
import org.mongojack.JacksonDBCollection;
import org.zennoren.plugins.pipelineprocessor.db.RuleDao;
import org.zennoren.plugins.pipelineprocessor.db.RuleService;

import javax.inject.Inject;
import java.util.Collection;
import java.util.Optional;

public class MongoDbRuleService implements RuleService {
    private final JacksonDBCollection<RuleDao, org.bson.types.ObjectId> collection;

    @Inject
    public MongoDbRuleService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        this.collection = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("pipeline_processor_rules"),
                RuleDao.class, org.bson.types.ObjectId.class, mapper.get());
    }

    @Override
    public RuleDao save(RuleDao rule) {
        return collection.save(rule).getSavedObject();
    }

    @Override
    public RuleDao load(String id) throws NotFoundException {
        return Optional.ofNullable(org.bson.types.ObjectId.isValid(id) ? collection.findOneById(new org.bson.types.ObjectId(id)) : null)
                .orElseThrow(() -> new NotFoundException("No rule with id " + id));
    }

    @Override
    public RuleDao loadByName(String name) throws NotFoundException {
        return Optional.ofNullable(collection.findOne(DBQuery.is("title", name)))
                .orElseThrow(() -> new NotFoundException("No rule with name " + name));
    }

    @Override
    public Collection<RuleDao> loadAll() {
        return collection.find().toArray();
    }

    @Override
    public void delete(String id) {
        collection.removeById(new org.bson.types.ObjectId(id));
    }

    @Override
    public Collection<RuleDao> loadNamed(Collection<String> ruleNames) {
        return collection.find(DBQuery.in("title", ruleNames)).toArray();
    }
}
