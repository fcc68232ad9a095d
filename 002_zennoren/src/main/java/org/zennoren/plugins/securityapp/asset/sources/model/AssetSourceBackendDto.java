/*
 * Holds one stored asset source, read from JSON through the builder and written through the
 * annotated getters, with the id stored as a MongoDB ObjectId. The config's "type" property makes
 * Jackson build the matching AssetSourceBackendConfig subtype. AssetSourceBackendService uses the
 * same string to look up the backend factory.
 */
package org.zennoren.plugins.securityapp.asset.sources.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A stored asset source: a title and the connection settings of its type.
 */
@AutoValue
@JsonDeserialize(builder = AssetSourceBackendDto.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AssetSourceBackendDto {
    public static final String FIELD_TITLE = "title";

    /**
     * Nullable, so an unsaved source can be built. AssetSourceBackendService.create clears it
     * before saving.
     */
    @Id
    @ObjectId
    @Nullable
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty(FIELD_TITLE)
    public abstract String title();

    @Nullable
    @JsonProperty("description")
    public abstract String description();

    /**
     * Not nullable, so build() fails when no config has been set.
     */
    @JsonProperty("config")
    public abstract AssetSourceBackendConfig config();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Jackson starts from this empty builder and calls the annotated setters before build().
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_AssetSourceBackendDto.Builder();
        }

        @Id
        @ObjectId
        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty(FIELD_TITLE)
        public abstract Builder title(String title);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("config")
        public abstract Builder config(AssetSourceBackendConfig config);

        public abstract AssetSourceBackendDto build();
    }
}
