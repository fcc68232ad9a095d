// Stand-in for the host server's leader election: a single-node host is always the leader.
package org.graylog2.cluster.leader;

import com.google.inject.ImplementedBy;

@ImplementedBy(LeaderElectionService.SingleNode.class)
public interface LeaderElectionService {
    boolean isLeader();

    class SingleNode implements LeaderElectionService {
        @Override
        public boolean isLeader() {
            return true;
        }
    }
}
