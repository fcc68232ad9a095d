/*
 * An immutable AutoValue record for one spotlight pack entry of a bundle, read from JSON through
 * its builder. Jackson calls Builder.create() as the creator, then each @JsonProperty setter, then
 * build(). Some JSON keys differ from the accessor names: "requirements" fills
 * requiredProcessingPacks and "is_core" fills isCore. Only contentPackId is nullable, so build()
 * throws when any other property, the booleans and lists included, was never set. toBuilder()
 * copies a record so that single fields, such as contentPackId, can be changed.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;
import java.util.List;

/**
 * One spotlight pack inside a bundle: a content pack file in the bundle, and the id of the content
 * pack once it is installed.
 */
@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = SpotlightPackRecord.Builder.class)
public abstract class SpotlightPackRecord {
    @JsonProperty("pack_id")
    public abstract String packId();

    /**
     * Stays null until the pack is installed as a content pack; it is the one property build()
     * accepts unset.
     */
    @JsonProperty("content_pack_id")
    @Nullable
    public abstract String contentPackId();

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("description")
    public abstract String description();

    @JsonProperty("is_core")
    public abstract boolean isCore();

    @JsonProperty("enabled")
    public abstract boolean enabled();

    @JsonProperty("pack_path")
    public abstract String packPath();

    @JsonProperty("requirements")
    public abstract List<String> requiredProcessingPacks();

    @JsonProperty("version_requirements")
    public abstract List<String> versionRequirements();

    public abstract Builder toBuilder();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_SpotlightPackRecord.Builder();
        }

        @JsonProperty("pack_id")
        public abstract Builder packId(String packId);

        @JsonProperty("content_pack_id")
        public abstract Builder contentPackId(String contentPackId);

        @JsonProperty("title")
        public abstract Builder title(String title);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("is_core")
        public abstract Builder isCore(boolean isCore);

        @JsonProperty("enabled")
        public abstract Builder enabled(boolean enabled);

        @JsonProperty("pack_path")
        public abstract Builder packPath(String packPath);

        @JsonProperty("requirements")
        public abstract Builder requiredProcessingPacks(List<String> requiredProcessingPacks);

        @JsonProperty("version_requirements")
        public abstract Builder versionRequirements(List<String> versionRequirements);

        public abstract SpotlightPackRecord build();
    }
}
