// Stand-in for the host scheduler's schedule helper: only the members this project calls.
package org.zennoren.scheduler;

import java.util.Optional;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class JobScheduleStrategies {
    /** The first time of the trigger's schedule after now, following on from the trigger's next time. */
    public Optional<DateTime> nextFutureTime(JobTriggerDto trigger) {
        final DateTime now = DateTime.now(DateTimeZone.UTC);
        final DateTime last = trigger.nextTime() != null ? trigger.nextTime() : now;
        Optional<DateTime> next = trigger.schedule().calculateNextTime(last, last);
        while (next.isPresent() && !next.get().isAfter(now)) {
            next = trigger.schedule().calculateNextTime(next.get(), next.get());
        }
        return next;
    }
}
