/*
 * JSON shape for a list of MongoDB data adapter entries together with a count. Jackson
 * deserializes it by obtaining a builder from create, applying the annotated setters and calling
 * build. The property names are shared constants, so the accessors and the builder setters read
 * and write the same JSON keys.
 */
package org.zennoren.plugins.lookup.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import org.zennoren.plugins.lookup.dto.MongoDBDataAdapterEntry;

@JsonDeserialize(builder = MongoDBDataAdapterListResponse.Builder.class)
public abstract class MongoDBDataAdapterListResponse {
    private static final String FIELD_ENTRIES = "entries";
    private static final String FIELD_COUNT = "count";

    @JsonProperty(FIELD_ENTRIES)
    public abstract List<MongoDBDataAdapterEntry> entries();

    @JsonProperty(FIELD_COUNT)
    public abstract int count();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    public abstract static class Builder {
        /**
         * Jackson calls this static factory to get a fresh, empty builder before it applies any
         * JSON properties.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_MongoDBDataAdapterListResponse.Builder();
        }

        @JsonProperty(FIELD_ENTRIES)
        public abstract Builder entries(List<MongoDBDataAdapterEntry> entries);

        @JsonProperty(FIELD_COUNT)
        public abstract Builder count(int count);

        public abstract MongoDBDataAdapterListResponse build();
    }
}
