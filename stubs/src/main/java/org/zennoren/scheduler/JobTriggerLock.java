// Stand-in for the host scheduler's trigger lock (owner and progress of a running trigger).
package org.zennoren.scheduler;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

public record JobTriggerLock(@JsonProperty("owner") @Nullable String owner, @JsonProperty("progress") int progress) {
    @JsonCreator
    public JobTriggerLock {
    }

    public static JobTriggerLock empty() {
        return new JobTriggerLock(null, 0);
    }
}
