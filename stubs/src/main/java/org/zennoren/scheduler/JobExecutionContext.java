// Stand-in for the host scheduler's context of one job run: only the members this project calls.
package org.zennoren.scheduler;

import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

public class JobExecutionContext {
    private final JobTriggerDto trigger;
    private final JobDefinitionDto definition;
    private final BooleanSupplier cancelled;
    private final IntConsumer progress;
    private final JobTriggerUpdates jobTriggerUpdates;

    public JobExecutionContext(JobTriggerDto trigger, JobDefinitionDto definition, BooleanSupplier cancelled, IntConsumer progress) {
        this.trigger = trigger;
        this.definition = definition;
        this.cancelled = cancelled;
        this.progress = progress;
        this.jobTriggerUpdates = new JobTriggerUpdates(trigger);
    }

    public JobTriggerDto trigger() {
        return trigger;
    }

    public JobDefinitionDto definition() {
        return definition;
    }

    public boolean isCancelled() {
        return cancelled.getAsBoolean();
    }

    public void updateProgress(int percent) {
        progress.accept(percent);
    }

    public JobTriggerUpdates jobTriggerUpdates() {
        return jobTriggerUpdates;
    }
}
