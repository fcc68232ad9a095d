// Stand-in for the host server's content pack entity: its id within the pack, its type and its data.
package org.graylog2.contentpacks.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import org.graylog2.contentpacks.model.ModelType;

@JsonIgnoreProperties(ignoreUnknown = true)
public record Entity(@JsonProperty("id") String id, @JsonProperty("type") ModelType type, @JsonProperty("data") JsonNode data) {
}
