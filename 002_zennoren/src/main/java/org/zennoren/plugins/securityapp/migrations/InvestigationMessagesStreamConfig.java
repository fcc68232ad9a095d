package org.zennoren.plugins.securityapp.migrations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Cluster config: the id of the stream holding the messages copied into investigations.
 */
public record InvestigationMessagesStreamConfig(@JsonProperty("stream_id") String streamId) {
    @JsonCreator
    public static InvestigationMessagesStreamConfig create(@JsonProperty("stream_id") String streamId) {
        return new InvestigationMessagesStreamConfig(streamId);
    }
}
