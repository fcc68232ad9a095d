/*
 * Category is the stored form of one asset category, made of an optional database id and the
 * category name. Jackson builds it through the Builder and skips unknown JSON fields. toBuilder
 * copies an existing category so that one field can change, which is how a rename keeps the id.
 */
package org.zennoren.plugins.securityapp.asset.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * An asset category. Assets hold category names, so renaming one rewrites the assets.
 */
@AutoValue
@JsonDeserialize(builder = Category.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Category {
    /**
     * The JSON property and the stored field both use this name, and DBCategoryService queries and
     * indexes on it.
     */
    public static final String FIELD_CATEGORY = "category";

    @Id
    @ObjectId
    @Nullable
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty(FIELD_CATEGORY)
    public abstract String category();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_Category.Builder();
        }

        @Id
        @ObjectId
        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty(FIELD_CATEGORY)
        public abstract Builder category(String category);

        public abstract Category build();
    }
}
