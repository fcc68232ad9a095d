// Stand-in for the host scheduler's helper that builds updates for the running trigger.
package org.zennoren.scheduler;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class JobTriggerUpdates {
    private final JobTriggerDto trigger;

    public JobTriggerUpdates() {
        this(null);
    }

    public JobTriggerUpdates(JobTriggerDto trigger) {
        this.trigger = trigger;
    }

    /** The next time of the running trigger's schedule after now, or no next time (trigger ends). */
    public JobTriggerUpdate scheduleNextExecution() {
        return new JobScheduleStrategies().nextFutureTime(trigger)
                .map(JobTriggerUpdate::withNextTime).orElseGet(JobTriggerUpdate::withoutNextTime);
    }

    public JobTriggerUpdate retryIn(long duration, TimeUnit unit) {
        return JobTriggerUpdate.withNextTime(DateTime.now(DateTimeZone.UTC).plus(unit.toMillis(duration)));
    }
}
