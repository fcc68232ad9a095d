// Stand-in for the host server's leader-change event: only the members this project calls.
package org.graylog2.cluster.leader;

public class LeaderChangedEvent {
}
