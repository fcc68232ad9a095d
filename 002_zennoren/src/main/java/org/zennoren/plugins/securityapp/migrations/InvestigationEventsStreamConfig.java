package org.zennoren.plugins.securityapp.migrations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Cluster config: the id of the stream holding the events copied into investigations.
 */
public record InvestigationEventsStreamConfig(@JsonProperty("stream_id") String streamId) {
    @JsonCreator
    public static InvestigationEventsStreamConfig create(@JsonProperty("stream_id") String streamId) {
        return new InvestigationEventsStreamConfig(streamId);
    }
}
