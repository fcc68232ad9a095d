/*
 * Value type for one stored data adapter entry. Jackson reads it by starting from Builder.create()
 * and calling the annotated setters, and writes it through the annotated accessors under
 * snake_case names. Every property except key is @Nullable. toBuilder() gives a copy that can be
 * changed, for example to set expire_after before saving.
 */
package org.zennoren.plugins.lookup.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.validation.constraints.NotBlank;

import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * One key of a MongoDB data adapter with its values. With ttl and ttl_unit, expire_after is set on
 * save and MongoDB removes the entry once it has passed.
 */
@AutoValue
@JsonDeserialize(builder = MongoDBDataAdapterEntry.Builder.class)
public abstract class MongoDBDataAdapterEntry {
    /**
     * mongojack maps this to the document's _id, kept as an ObjectId in MongoDB and as a hex
     * string here.
     */
    @Id
    @ObjectId
    @JsonProperty("id")
    @Nullable
    public abstract String id();

    @JsonProperty("data_adapter_id")
    @Nullable
    public abstract String dataAdapterId();

    @JsonProperty("key")
    @NotBlank
    public abstract String key();

    @JsonProperty("values")
    @Nullable
    public abstract List<String> values();

    @JsonProperty("ttl")
    @Nullable
    public abstract Long ttl();

    @JsonProperty("ttl_unit")
    @Nullable
    public abstract TimeUnit ttlUnit();

    @JsonProperty("expire_after")
    @Nullable
    public abstract DateTime expireAfter();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    /**
     * ignoreUnknown lets documents or requests with extra fields deserialize instead of failing.
     */
    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_MongoDBDataAdapterEntry.Builder();
        }

        @Id
        @ObjectId
        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("data_adapter_id")
        public abstract Builder dataAdapterId(String dataAdapterId);

        @JsonProperty("key")
        public abstract Builder key(String key);

        @JsonProperty("values")
        public abstract Builder values(List<String> values);

        @JsonProperty("ttl")
        public abstract Builder ttl(Long ttl);

        @JsonProperty("ttl_unit")
        public abstract Builder ttlUnit(TimeUnit ttlUnit);

        @JsonProperty("expire_after")
        public abstract Builder expireAfter(DateTime expireAfter);

        public abstract MongoDBDataAdapterEntry build();
    }
}
