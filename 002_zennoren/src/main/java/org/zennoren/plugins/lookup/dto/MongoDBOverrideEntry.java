/*
 * Abstract type of an override entry. Its implementation and Builder are
 * AutoValue_MongoDBOverrideEntry. Jackson deserializes through Builder.create() and the annotated
 * setters, and ignores unknown fields.
 */
package org.zennoren.plugins.lookup.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * An override value for one key of a lookup data adapter, stored in illuminate_lut_overrides.
 * mapped_data_adapter_id is the id of the adapter the named one is installed as.
 */
@AutoValue
@JsonDeserialize(builder = MongoDBOverrideEntry.Builder.class)
public abstract class MongoDBOverrideEntry {
    @Id
    @ObjectId
    @JsonProperty("id")
    @Nullable
    public abstract String id();

    /**
     * Required: the Builder rejects null here and build() fails while it is unset. The same holds
     * for key and value.
     */
    @JsonProperty("data_adapter_id")
    public abstract String dataAdapterId();

    /**
     * The only optional field besides id.
     */
    @JsonProperty("mapped_data_adapter_id")
    @Nullable
    public abstract String mappedDataAdapterId();

    @JsonProperty("key")
    public abstract String key();

    @JsonProperty("value")
    public abstract String value();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_MongoDBOverrideEntry.Builder();
        }

        /**
         * Keeps the mongojack _id mapping when a stored document is read back.
         */
        @Id
        @ObjectId
        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("data_adapter_id")
        public abstract Builder dataAdapterId(String dataAdapterId);

        @JsonProperty("mapped_data_adapter_id")
        public abstract Builder mappedDataAdapterId(String mappedDataAdapterId);

        @JsonProperty("key")
        public abstract Builder key(String key);

        @JsonProperty("value")
        public abstract Builder value(String value);

        public abstract MongoDBOverrideEntry build();
    }
}
