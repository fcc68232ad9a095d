// Stand-in for the host scheduler's trigger update, the result of one job run.
package org.zennoren.scheduler;

import java.util.Optional;

import org.joda.time.DateTime;

public record JobTriggerUpdate(Optional<DateTime> nextTime, Optional<JobTriggerStatus> status, Optional<JobTriggerData> data) {
    public Builder toBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private JobTriggerUpdate update;

        private Builder(JobTriggerUpdate update) {
            this.update = update;
        }

        public Builder status(JobTriggerStatus status) {
            update = new JobTriggerUpdate(update.nextTime(), Optional.of(status), update.data());
            return this;
        }

        public JobTriggerUpdate build() {
            return update;
        }
    }

    public static JobTriggerUpdate withNextTime(DateTime nextTime) {
        return new JobTriggerUpdate(Optional.of(nextTime), Optional.empty(), Optional.empty());
    }

    /** The next run at the given time, with new trigger data for it. */
    public static JobTriggerUpdate withNextTimeAndData(DateTime nextTime, JobTriggerData data) {
        return new JobTriggerUpdate(Optional.of(nextTime), Optional.empty(), Optional.of(data));
    }

    public static JobTriggerUpdate withoutNextTime() {
        return new JobTriggerUpdate(Optional.empty(), Optional.empty(), Optional.empty());
    }

    public static JobTriggerUpdate withError(JobTriggerDto trigger) {
        return new JobTriggerUpdate(Optional.empty(), Optional.of(JobTriggerStatus.ERROR), Optional.empty());
    }

    public static JobTriggerUpdate withStatusAndNoNextTime(JobTriggerStatus status) {
        return new JobTriggerUpdate(Optional.empty(), Optional.of(status), Optional.empty());
    }
}
