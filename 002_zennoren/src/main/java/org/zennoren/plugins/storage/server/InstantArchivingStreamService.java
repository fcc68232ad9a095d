/*
 * Links streams to instant archiving configurations and enforces the "streams:read" permission on
 * them. getAvailableStreams lists each stream the user may read, with the archive configurations
 * that include it. validateStreamPermissions rejects a request as soon as any loaded stream is not
 * readable by the user.
 */
package org.zennoren.plugins.storage.server;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.BadRequestException;

import org.zennoren.plugins.storage.server.rest.InstantArchivingConfiguration;
import org.zennoren.plugins.storage.server.rest.InstantArchivingConfigurationService;
import org.zennoren.security.UserContext;
import org.graylog2.database.NotFoundException;
import org.graylog2.plugin.database.Persisted;
import org.graylog2.plugin.streams.Stream;
import org.graylog2.streams.StreamService;

@Singleton
public class InstantArchivingStreamService {

    private final StreamService streamService;
    private final InstantArchivingConfigurationService configurationService;

    @Inject
    public InstantArchivingStreamService(StreamService streamService,
                                         InstantArchivingConfigurationService configurationService) {
        this.streamService = streamService;
        this.configurationService = configurationService;
    }

    public Map<String, String> getCatalogStreamNamesByIdMap(InstantArchivingConfiguration archiveConfig) {
        // Collectors.toMap throws IllegalStateException if two loaded streams share an id. Ids
        // that loadByIds does not return are simply missing from the map.
        return streamService.loadByIds(archiveConfig.streamIds()).stream().collect(Collectors.toMap(Persisted::getId, Stream::getTitle));
    }

    public String getStreamName(String streamId) throws NotFoundException {
        // Throws NotFoundException when no stream has this id.
        return streamService.load(streamId).getTitle();
    }

    public List<InstantArchivingStream> getAvailableStreams(UserContext userContext) {
        List<Stream> streams = streamService.loadAll().stream().filter(stream -> userContext.isPermitted("streams:read", stream.getId())).toList();
        // Configurations are loaded once and then scanned for every stream, so the cost grows with
        // streams times configurations. A stream that no configuration names gets an empty config
        // list.
        final var configurations = configurationService.streamAll().toList();
        final List<InstantArchivingStream> instantArchivingStreams = new ArrayList<>();
        for(Stream stream: streams) {
            List<InstantArchivingStreamConfig> streamArchiveConfigs = configurations.stream()
                    .filter(config -> config.streamIds().contains(stream.getId()))
                    .map(config -> new InstantArchivingStreamConfig(config.id(), config.archiveName()))
                    .toList();
            instantArchivingStreams.add(new InstantArchivingStream(stream.getId(), stream.getTitle(), streamArchiveConfigs));
        }
        return instantArchivingStreams;
    }

    /**
     * JSON response row: a stream's id and title, plus the archive configurations that include it.
     */
    public record InstantArchivingStream(@JsonProperty("stream_id") String streamId, @JsonProperty("stream_name") String streamName,
                                         @JsonProperty("instant_archiving_stream_configs") List<InstantArchivingStreamConfig> instantArchivingStreamConfigs) {
    }

    /**
     * Pairs a configuration id with its archive name for the response.
     */
    record InstantArchivingStreamConfig(@JsonProperty("config_id") String configId, @JsonProperty("archive_name") String archiveName) {}

    public void validateStreamPermissions(UserContext userContext, Set<String> streamIds) {
        // Only streams that loadByIds returns are checked, so ids that do not resolve pass. The
        // first unreadable stream found is named in the 400 response.
        streamService.loadByIds(streamIds).stream()
                .filter(stream -> !userContext.isPermitted("streams:read", stream.getId()))
                .findAny().ifPresent(stream -> {
            throw new BadRequestException("Required permissions missing for stream id <" + stream.getId() + ">");
        });
    }
}
