/*
 * Immutable JSON view of one note on an investigation, holding its id, creation time, created_by
 * value and text, all required. Jackson deserializes it through Builder.create() and the annotated
 * setters, skipping unknown keys, and toBuilder() gives a copy to change.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import org.joda.time.DateTime;

@AutoValue
@JsonDeserialize(builder = NoteDetails.Builder.class)
public abstract class NoteDetails {
    /**
     * No property here is nullable, so build() fails unless all four were set, and each setter
     * rejects null.
     */
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("created_at")
    public abstract DateTime createdAt();

    @JsonProperty("created_by")
    public abstract String createdBy();

    @JsonProperty("content")
    public abstract String content();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("created_at")
        public abstract Builder createdAt(DateTime createdAt);

        @JsonProperty("created_by")
        public abstract Builder createdBy(String createdBy);

        @JsonProperty("content")
        public abstract Builder content(String content);

        @JsonCreator
        public static Builder create() {
            return new AutoValue_NoteDetails.Builder();
        }

        public abstract NoteDetails build();
    }
}
