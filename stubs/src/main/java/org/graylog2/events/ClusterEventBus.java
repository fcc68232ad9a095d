// Stand-in for the host server's cluster event bus: a single node, so events are delivered locally.
package org.graylog2.events;

import com.google.common.eventbus.EventBus;

public class ClusterEventBus extends EventBus {
    public ClusterEventBus() {
        super("cluster-eventbus");
    }

    public ClusterEventBus(String identifier) {
        super(identifier);
    }

    private EventBus localEventBus;

    /** Events posted here are also posted on the node's local event bus, as the host's cluster event relay does. */
    public ClusterEventBus(EventBus localEventBus) {
        this();
        this.localEventBus = localEventBus;
    }

    @Override
    public void post(Object event) {
        super.post(event);
        if (localEventBus != null) {
            localEventBus.post(event);
        }
    }
}
