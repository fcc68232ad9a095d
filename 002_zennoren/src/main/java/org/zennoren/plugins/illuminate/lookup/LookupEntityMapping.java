/*
 * Abstract value type linking a lookup table to its data adapter and cache by id, and the home of
 * the document field names that both the JSON mapping and the database queries use. Jackson builds
 * instances through the nested Builder: the class-level annotation names the Builder, the
 * annotated create() supplies an empty one, each annotated setter receives one property, and
 * build() finishes the object. AutoValue_LookupEntityMapping supplies the concrete accessors,
 * value equality and the Builder implementation.
 */
package org.zennoren.plugins.illuminate.lookup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.mongojack.Id;

/**
 * Entity representing mapping between lookup table, data adapter, and cache
 */
@JsonDeserialize(builder = LookupEntityMapping.Builder.class)
public abstract class LookupEntityMapping {
    /**
     * These names are stored in each document and used in DBLookupEntityMappingService queries, so
     * renaming one leaves existing documents unmatched by those queries.
     */
    public static final String FIELD_ID = "_id";
    public static final String FIELD_DATA_ADAPTER_ID = "adapter_id";
    public static final String FIELD_LOOKUP_TABLE_OBJECT_ID = "lut_object_id";
    public static final String FIELD_DATA_ADAPTER_OBJECT_ID = "adapter_object_id";
    public static final String FIELD_CACHE_OBJECT_ID = "cache_object_id";

    @Id
    @JsonProperty(FIELD_ID)
    public abstract String id();

    @JsonProperty(FIELD_LOOKUP_TABLE_OBJECT_ID)
    public abstract String lookupTableObjectId();

    @JsonProperty(FIELD_DATA_ADAPTER_ID)
    public abstract String dataAdapterId();

    @JsonProperty(FIELD_DATA_ADAPTER_OBJECT_ID)
    public abstract String dataAdapterObjectId();

    @JsonProperty(FIELD_CACHE_OBJECT_ID)
    public abstract String cacheObjectId();

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * Returns a builder prefilled with this object's values, letting a caller change one id and
     * build a new mapping.
     */
    public abstract Builder toBuilder();

    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_LookupEntityMapping.Builder();
        }

        @JsonProperty(FIELD_ID)
        @Id
        public abstract Builder id(String id);

        @JsonProperty(FIELD_LOOKUP_TABLE_OBJECT_ID)
        public abstract Builder lookupTableObjectId(String lookupTableObjectId);

        @JsonProperty(FIELD_DATA_ADAPTER_ID)
        public abstract Builder dataAdapterId(String dataAdapterId);

        @JsonProperty(FIELD_DATA_ADAPTER_OBJECT_ID)
        public abstract Builder dataAdapterObjectId(String dataAdapterObjectId);

        @JsonProperty(FIELD_CACHE_OBJECT_ID)
        public abstract Builder cacheObjectId(String cacheObjectId);

        /**
         * Throws IllegalStateException naming every property still unset, so incomplete JSON fails
         * here rather than producing a partial mapping.
         */
        public abstract LookupEntityMapping build();
    }
}
