// Stand-in for the host server's content pack entity type (name and version): only the members this project calls.
package org.graylog2.contentpacks.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public record ModelType(@JsonProperty("name") String name, @JsonProperty("version") String version) {
    public static ModelType of(String name, String version) {
        return new ModelType(name, version);
    }
}
