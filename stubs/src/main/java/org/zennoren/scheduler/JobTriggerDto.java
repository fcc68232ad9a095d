// Stand-in for the host scheduler's trigger, stored in "scheduler_triggers": only the members this
// project calls.
package org.zennoren.scheduler;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.mongojack.Id;
import org.mongojack.ObjectId;

public record JobTriggerDto(@JsonProperty("id") @Id @ObjectId @Nullable String id,
                            @JsonProperty("job_definition_type") String jobDefinitionType,
                            @JsonProperty("job_definition_id") String jobDefinitionId,
                            @JsonProperty("start_time") DateTime startTime,
                            @JsonProperty("next_time") DateTime nextTime,
                            @JsonProperty("status") JobTriggerStatus status,
                            @JsonProperty("lock") JobTriggerLock lock,
                            @JsonProperty("constraints") Set<String> constraints,
                            @JsonProperty("schedule") JobSchedule schedule,
                            @JsonProperty("data") @Nullable JobTriggerData dataValue) {
    @JsonCreator
    public JobTriggerDto {
    }

    @Override
    @Id
    @ObjectId
    @JsonProperty("id")
    public String id() {
        return id;
    }

    public Optional<JobTriggerData> data() {
        return Optional.ofNullable(dataValue);
    }

    public static Builder builder() {
        final DateTime now = DateTime.now(DateTimeZone.UTC);
        return new Builder().startTime(now).nextTime(now).status(JobTriggerStatus.RUNNABLE).lock(JobTriggerLock.empty()).constraints(Set.of());
    }

    public Builder toBuilder() {
        return new Builder().id(id).jobDefinitionType(jobDefinitionType).jobDefinitionId(jobDefinitionId).startTime(startTime)
                .nextTime(nextTime).status(status).lock(lock).constraints(constraints).schedule(schedule).data(dataValue);
    }

    public static class Builder {
        private String id;
        private String jobDefinitionType;
        private String jobDefinitionId;
        private DateTime startTime;
        private DateTime nextTime;
        private JobTriggerStatus status;
        private JobTriggerLock lock;
        private Set<String> constraints;
        private JobSchedule schedule;
        private JobTriggerData data;

        public Builder id(String id) { this.id = id; return this; }
        public Builder jobDefinitionType(String v) { this.jobDefinitionType = v; return this; }
        public Builder jobDefinitionId(String v) { this.jobDefinitionId = v; return this; }
        public Builder startTime(DateTime v) { this.startTime = v; return this; }
        public Builder nextTime(DateTime v) { this.nextTime = v; return this; }
        public Builder status(JobTriggerStatus v) { this.status = v; return this; }
        public Builder lock(JobTriggerLock v) { this.lock = v; return this; }
        public Builder constraints(Set<String> v) { this.constraints = v; return this; }
        public Builder schedule(JobSchedule v) { this.schedule = v; return this; }
        public Builder data(JobTriggerData v) { this.data = v; return this; }

        public JobTriggerDto build() {
            if (jobDefinitionId == null || schedule == null) {
                throw new IllegalStateException("Missing required properties: jobDefinitionId or schedule");
            }
            return new JobTriggerDto(id, jobDefinitionType, jobDefinitionId, startTime, nextTime, status, lock, constraints, schedule, data);
        }
    }
}
