/*
 * Describes file-system archive backend settings as an immutable value that Jackson reads and
 * writes with snake_case keys, deserializing through a builder whose build step pins the type to
 * the fs-1 name.
 */
package org.zennoren.plugins.archive.backends.fs;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.zennoren.plugins.archive.backends.ArchiveBackendSettingsDTO;

@JsonAutoDetect
@JsonDeserialize(builder = AutoValue_FSBackendSettingsDTOV1.Builder.class)
public abstract class FSBackendSettingsDTOV1 extends ArchiveBackendSettingsDTO {
    /**
     * Value that build() always writes into type, whatever the caller or the JSON supplied.
     */
    public static final String TYPE_NAME = "fs-1";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_OUTPUT_PATH = "output_path";

    @Override
    @JsonProperty(FIELD_TYPE)
    public abstract String type();

    @Override
    @JsonProperty(FIELD_OUTPUT_PATH)
    public abstract String outputPath();

    public static Builder builder() {
        return new AutoValue_FSBackendSettingsDTOV1.Builder();
    }

    public abstract Builder toBuilder();

    public static abstract class Builder {
        @JsonProperty(FIELD_TYPE)
        public abstract Builder type(String type);

        @JsonProperty(FIELD_OUTPUT_PATH)
        public abstract Builder outputPath(String outputPath);

        public abstract FSBackendSettingsDTOV1 autoBuild();

        /**
         * Jackson's builder deserialization finishes through build, so any incoming type value is
         * overwritten with TYPE_NAME before autoBuild runs; calling autoBuild directly skips this.
         */
        public FSBackendSettingsDTOV1 build() {
            type(TYPE_NAME);
            return autoBuild();
        }
    }

}
