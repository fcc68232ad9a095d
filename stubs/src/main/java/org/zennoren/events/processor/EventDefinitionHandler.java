// Stand-in for the host's event definition handler: stores definitions and (un)schedules their execution job definition.
package org.zennoren.events.processor;

import org.graylog2.plugin.database.users.User;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.JobDefinitionDto;

import javax.inject.Inject;
import java.util.Optional;

public class EventDefinitionHandler {
    private final DBEventDefinitionService eventDefinitionService;
    private final DBJobDefinitionService jobDefinitionService;

    @Inject
    public EventDefinitionHandler(DBEventDefinitionService eventDefinitionService, DBJobDefinitionService jobDefinitionService) {
        this.eventDefinitionService = eventDefinitionService;
        this.jobDefinitionService = jobDefinitionService;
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
        if (jobDefinition(id).isEmpty()) {
            jobDefinitionService.save(JobDefinitionDto.builder().title(dto.title()).description(dto.description() == null ? "" : dto.description())
                    .config(new EventProcessorExecutionJob.Config(id)).build());
        }
    }

    public void unschedule(String id) {
        eventDefinitionService.get(id).ifPresent(dto ->
                eventDefinitionService.save(dto.toBuilder().state(EventDefinition.State.DISABLED).build()));
        jobDefinition(id).ifPresent(job -> jobDefinitionService.delete(job.id()));
    }

    private Optional<JobDefinitionDto> jobDefinition(String eventDefinitionId) {
        return jobDefinitionService.streamAll()
                .filter(job -> job.config() instanceof EventProcessorExecutionJob.Config c && eventDefinitionId.equals(c.eventDefinitionId()))
                .findFirst();
    }
}
