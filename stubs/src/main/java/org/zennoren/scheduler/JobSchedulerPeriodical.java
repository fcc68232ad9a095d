// Stand-in for the host's job scheduler: every second runs the due triggers of the registered
// scheduler job types, one at a time, and stores each job's update.
package org.zennoren.scheduler;

import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.graylog2.plugin.periodical.Periodical;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobSchedulerPeriodical extends Periodical {
    private static final Logger LOG = LoggerFactory.getLogger(JobSchedulerPeriodical.class);
    private final DBJobTriggerService triggerService;
    private final DBJobDefinitionService definitionService;
    private final Map<String, Job.Factory<?>> jobFactories;

    @Inject
    public JobSchedulerPeriodical(DBJobTriggerService triggerService, DBJobDefinitionService definitionService,
                                  Map<String, Job.Factory<?>> jobFactories) {
        this.triggerService = triggerService;
        this.definitionService = definitionService;
        this.jobFactories = jobFactories;
    }

    @Override
    public void doRun() {
        Optional<JobTriggerDto> next;
        while ((next = triggerService.nextRunnableTrigger()).isPresent()) {
            runTrigger(next.get());
        }
    }

    /** Runs one trigger that was taken for running. */
    public void runTrigger(JobTriggerDto trigger) {
        JobTriggerUpdate update;
        try {
            final JobDefinitionDto definition = definitionService.get(trigger.jobDefinitionId())
                    .orElseThrow(() -> new IllegalStateException("No job definition " + trigger.jobDefinitionId()));
            final Job.Factory<?> factory = jobFactories.get(definition.config().type());
            if (factory == null) {
                throw new IllegalStateException("No job type " + definition.config().type());
            }
            update = factory.create(definition).execute(new JobExecutionContext(trigger, definition,
                    () -> triggerService.isCancelled(trigger.id()), progress -> triggerService.setProgress(trigger.id(), progress)));
        } catch (JobExecutionException e) {
            LOG.error("Job of trigger <{}> failed", trigger.id(), e);
            update = e.getUpdate();
        } catch (Exception e) {
            LOG.error("Job of trigger <{}> failed", trigger.id(), e);
            update = JobTriggerUpdate.withError(trigger);
        }
        triggerService.releaseTrigger(trigger, update);
    }

    @Override
    public boolean runsForever() {
        return false;
    }

    @Override
    public boolean stopOnGracefulShutdown() {
        return true;
    }

    @Override
    public boolean masterOnly() {
        return false;
    }

    @Override
    public boolean startOnThisNode() {
        return true;
    }

    @Override
    public boolean isDaemon() {
        return true;
    }

    @Override
    public int getInitialDelaySeconds() {
        return 1;
    }

    @Override
    public int getPeriodSeconds() {
        return 1;
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }
}
