// Stand-in for the host's stored event (a document of the events index): only the members this project calls.
package org.zennoren.events.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Here the timestamp stays a raw string and unknown properties are dropped, whereas the host's
 * event holds a parsed date-time and more fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record EventDto(@JsonProperty("id") String id,
                       @JsonProperty("event_definition_type") @Nullable String eventDefinitionType,
                       @JsonProperty("event_definition_id") @Nullable String eventDefinitionId,
                       @JsonProperty("timestamp") @Nullable String eventTimestamp,
                       @JsonProperty("message") @Nullable String message,
                       @JsonProperty("source") @Nullable String source,
                       @JsonProperty("source_streams") @Nullable Set<String> sourceStreams,
                       @JsonProperty("priority") long priority,
                       @JsonProperty("alert") boolean alert,
                       @JsonProperty("fields") @Nullable Map<String, String> fields) {
}
