// Stand-in for the host's event definition: only the members this project calls.
package org.zennoren.events.processor;

public interface EventDefinition {
    enum State {
        ENABLED, DISABLED
    }
}
