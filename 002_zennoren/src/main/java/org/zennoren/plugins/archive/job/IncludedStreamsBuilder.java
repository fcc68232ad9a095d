package org.zennoren.plugins.archive.job;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.graylog2.plugin.streams.Stream;
import org.graylog2.streams.StreamService;

/**
 * Turns the excluded streams of the archive config into the streams to archive: empty when nothing
 * is excluded (no filter), otherwise every known stream but the excluded ones.
 */
public class IncludedStreamsBuilder {
    private final StreamService streamService;

    @Inject
    public IncludedStreamsBuilder(StreamService streamService) {
        this.streamService = streamService;
    }

    public Optional<Set<String>> fromExcludedStreams(ImmutableSet<String> excludedStreams) {
        if (excludedStreams.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(streamService.loadAll().stream()
                .map(Stream::getId)
                .filter(id -> !excludedStreams.contains(id))
                .collect(Collectors.toSet()));
    }
}
