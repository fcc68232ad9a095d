// Stand-in for the host scheduler's job failure carrying the trigger update to apply.
package org.zennoren.scheduler;

public class JobExecutionException extends Exception {
    private final JobTriggerDto trigger;
    private final JobTriggerUpdate update;

    public JobExecutionException(String message, JobTriggerDto trigger, JobTriggerUpdate update) {
        super(message);
        this.trigger = trigger;
        this.update = update;
    }

    public JobExecutionException(String message, JobTriggerDto trigger, JobTriggerUpdate update, Throwable cause) {
        super(message, cause);
        this.trigger = trigger;
        this.update = update;
    }

    public JobTriggerDto getTrigger() {
        return trigger;
    }

    public JobTriggerUpdate getUpdate() {
        return update;
    }
}
