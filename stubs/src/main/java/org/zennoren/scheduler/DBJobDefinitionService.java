// Stand-in for the host scheduler's job definition store ("scheduler_job_definitions").
package org.zennoren.scheduler;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.DBQuery;
import org.mongojack.JacksonDBCollection;

@Singleton
public class DBJobDefinitionService {
    private final JacksonDBCollection<JobDefinitionDto, ObjectId> db;

    @Inject
    public DBJobDefinitionService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        this.db = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("scheduler_job_definitions"),
                JobDefinitionDto.class, ObjectId.class, mapper.get());
    }

    public Optional<JobDefinitionDto> get(String id) {
        // An id that is not a valid ObjectId gives an empty result in this stub, unlike the host's
        // store, which throws.
        return ObjectId.isValid(id) ? Optional.ofNullable(db.findOneById(new ObjectId(id))) : Optional.empty();
    }

    public List<JobDefinitionDto> getByQuery(DBQuery.Query query) {
        return db.find(query).toArray();
    }

    /** The definition whose config has this field value, e.g. ("report_id", id). */
    public Optional<JobDefinitionDto> getByConfigField(String configField, Object value) {
        return Optional.ofNullable(db.findOne(DBQuery.is("config." + configField, value)));
    }

    public int delete(String id) {
        return db.removeById(new ObjectId(id)).getN();
    }

    public java.util.stream.Stream<JobDefinitionDto> streamAll() {
        return db.find().toArray().stream();
    }

    public JobDefinitionDto save(JobDefinitionDto dto) {
        return db.save(dto).getSavedObject();
    }
}
