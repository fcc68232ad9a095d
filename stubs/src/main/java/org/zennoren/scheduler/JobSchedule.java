// Stand-in for the host scheduler's schedule base: subtypes are named by "type".
package org.zennoren.scheduler;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Optional;

import org.joda.time.DateTime;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
public interface JobSchedule {
    @JsonProperty("type")
    String type();

    /** The next time after the last run, or empty when the trigger is done. */
    Optional<DateTime> calculateNextTime(DateTime previousExecutionTime, DateTime lastNextTime);
}
