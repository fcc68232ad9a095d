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
}
