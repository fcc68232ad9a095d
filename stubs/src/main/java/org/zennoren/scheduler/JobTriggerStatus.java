// Stand-in for the host scheduler's trigger states.
package org.zennoren.scheduler;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum JobTriggerStatus {
    @JsonProperty("runnable") RUNNABLE,
    @JsonProperty("running") RUNNING,
    @JsonProperty("complete") COMPLETE,
    @JsonProperty("paused") PAUSED,
    @JsonProperty("error") ERROR,
    @JsonProperty("cancelled") CANCELLED
}
