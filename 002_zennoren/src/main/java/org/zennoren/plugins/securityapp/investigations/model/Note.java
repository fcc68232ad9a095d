/*
 * Immutable note value, read and written as JSON with snake_case keys through its AutoValue
 * builder. None of the four properties is @Nullable, so build() throws IllegalStateException
 * naming each unset property. The note carries its own string id, separate from the id of the
 * Investigation whose list holds it.
 */
package org.zennoren.plugins.securityapp.investigations.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import org.joda.time.DateTime;

/**
 * A note of an investigation: its own id, author (user id), creation time and text.
 */
@AutoValue
@JsonDeserialize(builder = Note.Builder.class)
public abstract class Note {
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

    /**
     * Copies all four values, for example to replace content while keeping the id, author and
     * time.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_Note.Builder();
        }

        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("created_at")
        public abstract Builder createdAt(DateTime createdAt);

        @JsonProperty("created_by")
        public abstract Builder createdBy(String createdBy);

        @JsonProperty("content")
        public abstract Builder content(String content);

        public abstract Note build();
    }
}
