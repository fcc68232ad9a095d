// Stand-in for the host server's record of an installed content pack: only the members this project calls.
package org.graylog2.contentpacks.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public record ContentPackInstallation(@JsonProperty("_id") String id,
                                      @JsonProperty("content_pack_id") ModelId contentPackId,
                                      @JsonProperty("content_pack_revision") int contentPackRevision,
                                      @JsonProperty("comment") String comment,
                                      @JsonProperty("created_by") String createdBy) {
    public record ModelId(String id) {
        @Override
        public String toString() {
            return id;
        }
    }
}
