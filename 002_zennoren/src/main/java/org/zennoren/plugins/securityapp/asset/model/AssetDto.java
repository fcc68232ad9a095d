/*
 * Stored form of an asset, used both as the MongoJack document and as the Jackson body. Jackson
 * builds it through the nested Builder: create() supplies an empty builder, the annotated setters
 * fill it from JSON keys, and build() rejects a missing name or details. Unknown JSON keys are
 * ignored. Only name and details are required; id stays null until the asset is stored, and
 * details carries the type-specific part chosen by its "type" property.
 */
package org.zennoren.plugins.securityapp.asset.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A stored asset. The name is unique (case-insensitive); importedFrom holds the id of the import
 * backend that created it, and is null for assets created by hand.
 */
@AutoValue
@JsonDeserialize(builder = AssetDto.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AssetDto {
    /**
     * Key names shared by the getters and builder setters, so JSON and stored keys stay in step.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_DN = "dn";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_PRIORITY = "priority";
    public static final String FIELD_IMPORTED_FROM = "imported_from";
    public static final String FIELD_DETAILS = "details";

    /**
     * MongoJack maps this to the document id and stores it as an ObjectId; null means the asset
     * has not been stored yet.
     */
    @Id
    @ObjectId
    @Nullable
    @JsonProperty(FIELD_ID)
    public abstract String id();

    @JsonProperty(FIELD_NAME)
    public abstract String name();

    @Nullable
    @JsonProperty(FIELD_DN)
    public abstract String dn();

    @Nullable
    @JsonProperty(FIELD_CATEGORY)
    public abstract List<String> category();

    @Nullable
    @JsonProperty(FIELD_PRIORITY)
    public abstract Integer priority();

    @Nullable
    @JsonProperty(FIELD_IMPORTED_FROM)
    public abstract String importedFrom();

    /**
     * Required; build() fails without it, and the concrete class is chosen from the nested "type"
     * value.
     */
    @JsonProperty(FIELD_DETAILS)
    public abstract AssetDetails details();

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * Yields a builder pre-filled with this value's fields, so one property can be changed without
     * repeating the others.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Jackson calls this to get an empty builder, then the annotated setters below, then
         * build().
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_AssetDto.Builder();
        }

        /**
         * The setter carries the same id annotations as the getter so ids read from the store map
         * back to this field.
         */
        @Id
        @ObjectId
        @JsonProperty(FIELD_ID)
        public abstract Builder id(String id);

        @JsonProperty(FIELD_NAME)
        public abstract Builder name(String name);

        @JsonProperty(FIELD_DN)
        public abstract Builder dn(String dn);

        @JsonProperty(FIELD_CATEGORY)
        public abstract Builder category(List<String> category);

        @JsonProperty(FIELD_PRIORITY)
        public abstract Builder priority(Integer priority);

        @JsonProperty(FIELD_IMPORTED_FROM)
        public abstract Builder importedFrom(String importedFrom);

        @JsonProperty(FIELD_DETAILS)
        public abstract Builder details(AssetDetails details);

        public abstract AssetDto build();
    }
}
