/*
 * Narrows the parent's permitted streams by removing the two investigation streams, whose IDs are
 * read from cluster config on each load. Any caller using this class never gets those streams in
 * its stream set, whatever permissions it holds.
 */
package org.zennoren.plugins.securityapp.investigations.index;

import com.google.common.collect.ImmutableSet;

import javax.inject.Inject;

import org.zennoren.plugins.securityapp.migrations.InvestigationEventsStreamConfig;
import org.zennoren.plugins.securityapp.migrations.InvestigationMessagesStreamConfig;
import org.zennoren.plugins.views.search.permissions.StreamPermissions;
import org.zennoren.plugins.views.search.rest.PermittedStreams;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.streams.StreamService;

public class InvestigationPermittedStreams extends PermittedStreams {
    /**
     * Static, so every instance uses the service injected most recently by any constructor call.
     */
    private static ClusterConfigService clusterConfigService;

    @Inject
    public InvestigationPermittedStreams(StreamService streamService, ClusterConfigService clusterConfigService) {
        super(streamService);
        InvestigationPermittedStreams.clusterConfigService = clusterConfigService;
    }

    @Override
    public ImmutableSet<String> load(final StreamPermissions streamPermissions) {
        InvestigationMessagesStreamConfig messagesStreamConfig = clusterConfigService.get(InvestigationMessagesStreamConfig.class);
        InvestigationEventsStreamConfig eventsStreamConfig = clusterConfigService.get(InvestigationEventsStreamConfig.class);
        // The parent's result is filtered here, so stream permission checks are still applied
        // before the two investigation streams are removed.
        return super.load(streamPermissions)
                .stream()
                .filter(s -> !(s.equals(messagesStreamConfig.streamId()) || s.equals(eventsStreamConfig.streamId())))
                .collect(ImmutableSet.toImmutableSet());
    }
}
