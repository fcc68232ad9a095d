// Stand-in for the host server's node throttle state, posted on the event bus when the node's load changes.
package org.graylog2.plugin;

public class ThrottleState {
    private final boolean throttled;

    public ThrottleState(boolean throttled) {
        this.throttled = throttled;
    }

    public boolean isThrottled() {
        return throttled;
    }
}
