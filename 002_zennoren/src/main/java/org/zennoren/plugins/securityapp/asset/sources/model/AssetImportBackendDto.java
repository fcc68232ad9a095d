/*
 * Holds one stored import configuration, read from JSON through the builder and written through
 * the annotated getters, with the id stored as a MongoDB ObjectId. build() requires title,
 * assetSourceId, createdAt and updatedAt to be set and leaves the rest nullable. validate() adds
 * two checks on top of that: a non-blank title and a present config. It returns both problems
 * together. The config's "type" property decides which AssetImportBackendConfig subtype Jackson
 * builds.
 */
package org.zennoren.plugins.securityapp.asset.sources.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.graylog2.plugin.rest.ValidationResult;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A stored import configuration: what to import from which source, and the category and priority
 * the imported assets get.
 */
@AutoValue
@JsonDeserialize(builder = AssetImportBackendDto.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AssetImportBackendDto {
    public static final String FIELD_TITLE = "title";
    /**
     * Links the import to its asset source by that source's id. Kept as a constant so queries can
     * use the same field name.
     */
    public static final String FIELD_ASSET_SOURCE_ID = "asset_source_id";
    /**
     * Nullable, so a configuration can exist without this timestamp.
     */
    public static final String FIELD_LAST_IMPORTED_AT = "last_imported_at";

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

    @Nullable
    @JsonProperty("category")
    public abstract List<String> category();

    @Nullable
    @JsonProperty("priority")
    public abstract Integer priority();

    /**
     * Nullable, so a body without config can still be built and then reported by validate instead
     * of failing in build().
     */
    @Nullable
    @JsonProperty("config")
    public abstract AssetImportBackendConfig config();

    @JsonProperty(FIELD_ASSET_SOURCE_ID)
    public abstract String assetSourceId();

    @JsonProperty("created_at")
    public abstract DateTime createdAt();

    @JsonProperty("updated_at")
    public abstract DateTime updatedAt();

    @Nullable
    @JsonProperty(FIELD_LAST_IMPORTED_AT)
    public abstract DateTime lastImportedAt();

    /** A title and a config are required. */
    public ValidationResult validate() {
        final ValidationResult result = new ValidationResult();
        // A blank title counts as missing. For example, a title of three spaces is reported.
        if (title() == null || title().isBlank()) {
            result.addError(FIELD_TITLE, "Title is required.");
        }
        if (config() == null) {
            result.addError("config", "Config is required.");
        }
        // Returns the result without throwing. The caller decides what to do when it failed.
        return result;
    }

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Jackson starts from this empty builder and calls the annotated setter for each JSON
         * property before build().
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_AssetImportBackendDto.Builder();
        }

        /**
         * Mirrors the getter's annotations, so a JSON id is read back as the ObjectId string.
         */
        @Id
        @ObjectId
        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty(FIELD_TITLE)
        public abstract Builder title(String title);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("category")
        public abstract Builder category(List<String> category);

        @JsonProperty("priority")
        public abstract Builder priority(Integer priority);

        @JsonProperty("config")
        public abstract Builder config(AssetImportBackendConfig config);

        @JsonProperty(FIELD_ASSET_SOURCE_ID)
        public abstract Builder assetSourceId(String assetSourceId);

        @JsonProperty("created_at")
        public abstract Builder createdAt(DateTime createdAt);

        @JsonProperty("updated_at")
        public abstract Builder updatedAt(DateTime updatedAt);

        @JsonProperty(FIELD_LAST_IMPORTED_AT)
        public abstract Builder lastImportedAt(DateTime lastImportedAt);

        public abstract AssetImportBackendDto build();
    }
}
