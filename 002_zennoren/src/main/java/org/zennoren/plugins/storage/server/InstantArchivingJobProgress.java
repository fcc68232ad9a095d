/*
 * Describes the progress of one restore or delete job as a JSON record. Property names are taken
 * from the constants below so other code can use the same keys. JobType serializes as "restore" or
 * "delete".
 */
package org.zennoren.plugins.storage.server;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.zennoren.scheduler.JobTriggerStatus;
import org.joda.time.DateTime;

/**
 * Each component's JSON name comes from the matching constant; the annotation accepts it only
 * because it is a compile-time constant.
 */
public record InstantArchivingJobProgress(@JsonProperty(value = ID) String id,
                                          @JsonProperty(value = JOB_TYPE) JobType jobType,
                                          @JsonProperty(value = ARCHIVE) List<String> archive,
                                          @JsonProperty(value = STATUS) JobTriggerStatus status,
                                          @JsonProperty(value = PERCENT_DONE) int percentDone,
                                          @JsonProperty(value = STARTED_AT) DateTime startedAt,
                                          @JsonProperty(value = IS_CANCELABLE) boolean is_cancelable) {

    public enum JobType {
        @JsonProperty(value = "restore")
        RESTORE,
        @JsonProperty(value = "delete")
        DELETE,
    }
    public static final String ID = "id";
    public static final String JOB_TYPE = "job_type";
    public static final String ARCHIVE = "archive";
    public static final String STATUS = "status";
    public static final String PERCENT_DONE = "percent_done";
    public static final String STARTED_AT = "started_at";
    public static final String IS_CANCELABLE = "is_cancelable";
}
