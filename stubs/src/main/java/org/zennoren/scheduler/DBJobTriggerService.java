// Stand-in for the host scheduler's trigger store ("scheduler_triggers"): only the members this
// project and the stand-in scheduler call.
package org.zennoren.scheduler;

import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.mongodb.BasicDBObject;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.mongojack.DBQuery;
import org.mongojack.DBUpdate;
import org.mongojack.JacksonDBCollection;
import org.zennoren.scheduler.schedule.OnceJobSchedule;

@Singleton
public class DBJobTriggerService {
    private final JacksonDBCollection<JobTriggerDto, ObjectId> db;

    @Inject
    public DBJobTriggerService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        final com.fasterxml.jackson.databind.ObjectMapper objectMapper = mapper.get().copy();
        objectMapper.registerSubtypes(new NamedType(OnceJobSchedule.class, OnceJobSchedule.TYPE_NAME));
        this.db = JacksonDBCollection.wrap(mongoConnection.getDatabase().getCollection("scheduler_triggers"),
                JobTriggerDto.class, ObjectId.class, objectMapper);
    }

    public JobTriggerDto create(JobTriggerDto trigger) {
        if (trigger.id() != null) {
            throw new IllegalArgumentException("New trigger must not have an ID");
        }
        return db.insert(trigger).getSavedObject();
    }

    public Optional<JobTriggerDto> get(String id) {
        return Optional.ofNullable(db.findOneById(new ObjectId(id)));
    }

    public List<JobTriggerDto> getAllForJob(String jobDefinitionId) {
        return findByQuery(DBQuery.is("job_definition_id", jobDefinitionId));
    }

    public boolean delete(String id) {
        return db.removeById(new ObjectId(id)).getN() > 0;
    }

    public List<JobTriggerDto> findByQuery(DBQuery.Query query) {
        return db.find(query).toArray();
    }

    /** Marks the matching trigger cancelled; a running job sees this through its context. */
    public Optional<JobTriggerDto> cancelTriggerByQuery(DBQuery.Query query) {
        return Optional.ofNullable(db.findAndModify(query, null, null, false, DBUpdate.set("is_cancelled", true), true, false));
    }

    public boolean isCancelled(String id) {
        return db.getDbCollection().count(new BasicDBObject("_id", new ObjectId(id)).append("is_cancelled", true)) > 0;
    }

    public int deleteByQuery(DBQuery.Query query) {
        return db.remove(query).getN();
    }

    /** Takes the next runnable trigger that is due, marking it running. */
    public Optional<JobTriggerDto> nextRunnableTrigger() {
        final DateTime now = DateTime.now(DateTimeZone.UTC);
        return Optional.ofNullable(db.findAndModify(
                DBQuery.and(DBQuery.is("status", JobTriggerStatus.RUNNABLE), DBQuery.lessThanEquals("next_time", now)),
                null, new BasicDBObject("next_time", 1), false, DBUpdate.set("status", JobTriggerStatus.RUNNING), true, false));
    }

    public void setProgress(String id, int progress) {
        db.updateById(new ObjectId(id), DBUpdate.set("lock.progress", progress));
    }

    /** Applies a job's update: a next time makes the trigger runnable again, otherwise it ends; new data replaces the trigger's. */
    public void releaseTrigger(JobTriggerDto trigger, JobTriggerUpdate update) {
        final JobTriggerStatus status = update.status().orElse(update.nextTime().isPresent() ? JobTriggerStatus.RUNNABLE : JobTriggerStatus.COMPLETE);
        DBUpdate.Builder change = DBUpdate.set("status", status);
        if (update.nextTime().isPresent()) {
            change = change.set("next_time", update.nextTime().get());
        }
        db.updateById(new ObjectId(trigger.id()), change);
        if (update.data().isPresent()) {
            // saved with the whole trigger: an update's value is written as its declared type, without the subtype's fields
            get(trigger.id()).ifPresent(stored -> db.save(stored.toBuilder().data(update.data().get()).build()));
        }
    }
}
