// Stand-in for the host scheduler's capability hook: constraints set on new triggers.
package org.zennoren.scheduler.capabilities;

import java.util.Set;

public interface SchedulerCapabilities {
    Set<String> getJobConstraints();
}
