// Stand-in for the host scheduler's trigger update, the result of one job run.
package org.zennoren.scheduler;

import java.util.Optional;

import org.joda.time.DateTime;

public record JobTriggerUpdate(Optional<DateTime> nextTime, Optional<JobTriggerStatus> status) {
    public Builder toBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private JobTriggerUpdate update;

        private Builder(JobTriggerUpdate update) {
            this.update = update;
        }

        public Builder status(JobTriggerStatus status) {
            update = new JobTriggerUpdate(update.nextTime(), Optional.of(status));
            return this;
        }

        public JobTriggerUpdate build() {
            return update;
        }
    }

    public static JobTriggerUpdate withNextTime(DateTime nextTime) {
        return new JobTriggerUpdate(Optional.of(nextTime), Optional.empty());
    }

    public static JobTriggerUpdate withoutNextTime() {
        return new JobTriggerUpdate(Optional.empty(), Optional.empty());
    }

    public static JobTriggerUpdate withError(JobTriggerDto trigger) {
        return new JobTriggerUpdate(Optional.empty(), Optional.of(JobTriggerStatus.ERROR));
    }

    public static JobTriggerUpdate withStatusAndNoNextTime(JobTriggerStatus status) {
        return new JobTriggerUpdate(Optional.empty(), Optional.of(status));
    }
}
