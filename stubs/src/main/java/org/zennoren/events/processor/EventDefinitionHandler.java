// Stand-in for the host's event definition handler: stores definitions and (un)schedules their execution job definition and trigger.
package org.zennoren.events.processor;

import org.graylog2.plugin.database.users.User;
import org.mongojack.DBQuery;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.schedule.OnceJobSchedule;

import javax.inject.Inject;
import java.util.Optional;

public class EventDefinitionHandler {
    private final DBEventDefinitionService eventDefinitionService;
    private final DBJobDefinitionService jobDefinitionService;
    private final DBJobTriggerService jobTriggerService;

    @Inject
    public EventDefinitionHandler(DBEventDefinitionService eventDefinitionService, DBJobDefinitionService jobDefinitionService,
                                  DBJobTriggerService jobTriggerService) {
        this.eventDefinitionService = eventDefinitionService;
        this.jobDefinitionService = jobDefinitionService;
        this.jobTriggerService = jobTriggerService;
    }

    public EventDefinitionDto create(EventDefinitionDto dto, Optional<User> user) {
        final EventDefinitionDto saved = eventDefinitionService.save(dto.toBuilder().state(EventDefinition.State.ENABLED).build());
        schedule(saved.id());
        return saved;
    }

    public EventDefinitionDto createWithoutSchedule(EventDefinitionDto dto, Optional<User> user) {
        return eventDefinitionService.save(dto.toBuilder().state(EventDefinition.State.DISABLED).build());
    }

    /** Saves the definition; with schedule set, an enabled definition gets its job definition. */
    public EventDefinitionDto update(EventDefinitionDto dto, boolean schedule) {
        final EventDefinitionDto saved = eventDefinitionService.save(dto);
        if (schedule && saved.state() == EventDefinition.State.ENABLED) {
            schedule(saved.id());
        }
        return saved;
    }

    public boolean delete(String id) {
        unschedule(id);
        return eventDefinitionService.delete(id) > 0;
    }

    public void schedule(String id) {
        final EventDefinitionDto dto = eventDefinitionService.get(id)
                .orElseThrow(() -> new IllegalArgumentException("Event definition <" + id + "> doesn't exist"));
        eventDefinitionService.save(dto.toBuilder().state(EventDefinition.State.ENABLED).build());
        final JobDefinitionDto job = jobDefinition(id).orElseGet(() -> jobDefinitionService.save(JobDefinitionDto.builder().title(dto.title())
                .description(dto.description() == null ? "" : dto.description()).config(new EventProcessorExecutionJob.Config(id)).build()));
        if (jobTriggerService.getAllForJob(job.id()).isEmpty()) {
            // Due now; the trigger's own schedule is never asked, each run sets the next time from the definition's interval.
            jobTriggerService.create(JobTriggerDto.builder().jobDefinitionType(EventProcessorExecutionJob.TYPE_NAME).jobDefinitionId(job.id())
                    .schedule(OnceJobSchedule.create()).build());
        }
    }

    public void unschedule(String id) {
        eventDefinitionService.get(id).ifPresent(dto ->
                eventDefinitionService.save(dto.toBuilder().state(EventDefinition.State.DISABLED).build()));
        jobDefinition(id).ifPresent(job -> {
            jobTriggerService.deleteByQuery(DBQuery.is("job_definition_id", job.id()));
            jobDefinitionService.delete(job.id());
        });
    }

    private Optional<JobDefinitionDto> jobDefinition(String eventDefinitionId) {
        return jobDefinitionService.streamAll()
                .filter(job -> job.config() instanceof EventProcessorExecutionJob.Config c && eventDefinitionId.equals(c.eventDefinitionId()))
                .findFirst();
    }
}
