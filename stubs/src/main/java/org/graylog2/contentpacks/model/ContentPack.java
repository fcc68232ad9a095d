// Stand-in for the host server's content pack (one revision of it, with its entities): only the members this project calls.
package org.graylog2.contentpacks.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.graylog2.contentpacks.model.entities.Entity;

@JsonIgnoreProperties(ignoreUnknown = true)
public record ContentPack(@JsonProperty("id") String id,
                          @JsonProperty("rev") int revision,
                          @JsonProperty("name") String name,
                          @JsonProperty("entities") List<Entity> entities) {
}
