/*
 * Declares the stored form of an archive backend configuration, with one constant per property
 * name shared by the JSON and Mongo mappings. Jackson builds instances through the builder, and id
 * is mapped as the Mongo object id, so an unsaved config can leave it null. title is constrained
 * as not blank, and settings holds the backend-specific options.
 */
package org.zennoren.plugins.archive.backends;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;
import javax.validation.constraints.NotBlank;

import org.mongojack.Id;
import org.mongojack.ObjectId;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = $AutoValue_ArchiveBackendConfig.Builder.class)
public abstract class ArchiveBackendConfig {
    private static final String FIELD_ID = "id";
    /**
     * Public so that ArchiveBackendService can build its unique index on this field.
     */
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_SETTINGS = "settings";

    @Id
    @ObjectId
    @Nullable
    @JsonProperty(FIELD_ID)
    public abstract String id();

    @JsonProperty(FIELD_TITLE)
    @NotBlank
    public abstract String title();

    @JsonProperty(FIELD_DESCRIPTION)
    public abstract String description();

    @JsonProperty(FIELD_SETTINGS)
    public abstract ArchiveBackendSettingsDTO settings();

    /**
     * description is preset to an empty string, so callers must set only title and settings before
     * build succeeds.
     */
    public static Builder builder() {
        return new $AutoValue_ArchiveBackendConfig.Builder()
                .description("");
    }

    /**
     * Returns a builder pre-filled with this config's values, used to derive modified copies.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * The builder setters carry the same property and id annotations as the accessors so that
         * deserialization maps each JSON property to its setter.
         */
        @Id
        @ObjectId
        @JsonProperty(FIELD_ID)
        public abstract Builder id(@Nullable String id);

        @JsonProperty(FIELD_TITLE)
        public abstract Builder title(String title);

        @JsonProperty(FIELD_DESCRIPTION)
        public abstract Builder description(String description);

        @JsonProperty(FIELD_SETTINGS)
        public abstract Builder settings(ArchiveBackendSettingsDTO settings);

        public abstract ArchiveBackendConfig build();
    }
}
