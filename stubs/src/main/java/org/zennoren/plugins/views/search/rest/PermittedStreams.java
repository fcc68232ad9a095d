// Stand-in for the host views' list of the streams a user may search: the stored streams the permissions allow.
package org.zennoren.plugins.views.search.rest;

import com.google.common.collect.ImmutableSet;

import javax.inject.Inject;

import org.graylog2.plugin.streams.Stream;
import org.graylog2.streams.StreamService;
import org.zennoren.plugins.views.search.permissions.StreamPermissions;

public class PermittedStreams {
    private final StreamService streamService;

    @Inject
    public PermittedStreams(StreamService streamService) {
        this.streamService = streamService;
    }

    public ImmutableSet<String> load(StreamPermissions streamPermissions) {
        return streamService.loadAll().stream().map(Stream::getId).filter(streamPermissions::canReadStream)
                .collect(ImmutableSet.toImmutableSet());
    }
}
