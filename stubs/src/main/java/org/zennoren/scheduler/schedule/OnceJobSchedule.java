// Stand-in for the host scheduler's run-once schedule.
package org.zennoren.scheduler.schedule;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Optional;

import org.joda.time.DateTime;
import org.zennoren.scheduler.JobSchedule;

@JsonTypeName(OnceJobSchedule.TYPE_NAME)
public class OnceJobSchedule implements JobSchedule {
    public static final String TYPE_NAME = "once";

    @JsonCreator
    public static OnceJobSchedule create() {
        return new OnceJobSchedule();
    }

    @Override
    @JsonProperty("type")
    public String type() {
        return TYPE_NAME;
    }

    @Override
    public Optional<DateTime> calculateNextTime(DateTime previousExecutionTime, DateTime lastNextTime) {
        return Optional.empty();
    }
}
