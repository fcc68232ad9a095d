/*
 * Immutable priority record that Jackson reads through its builder and MongoJack stores as a
 * document. Jackson starts from the empty builder returned by create and calls each setter whose
 * property name matches a JSON field. Any other JSON fields are skipped. The builder then returns
 * the finished value.
 */
package org.zennoren.plugins.securityapp.common.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A named priority level. Entities store the integer value, not the id; a higher value ranks higher.
 */
@AutoValue
@JsonDeserialize(builder = Priority.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Priority {
    /**
     * These names match the JSON properties on the accessors and on the builder setters, so
     * renaming one means changing both sides.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_PRIORITY = "priority";
    public static final String FIELD_TEXT = "text";

    /**
     * Null until stored; MongoJack maps this to the document's _id and converts between String and
     * ObjectId.
     */
    @Id
    @ObjectId
    @Nullable
    @JsonProperty(FIELD_ID)
    public abstract String id();

    @JsonProperty(FIELD_PRIORITY)
    public abstract int priority();

    @JsonProperty(FIELD_TEXT)
    public abstract String text();

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * Copies every value into a new builder, so a caller can change, for example, only the
     * priority number and keep the id and text.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Entry point for Jackson deserialization.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_Priority.Builder();
        }

        @Id
        @ObjectId
        @JsonProperty(FIELD_ID)
        public abstract Builder id(String id);

        @JsonProperty(FIELD_PRIORITY)
        public abstract Builder priority(int priority);

        @JsonProperty(FIELD_TEXT)
        public abstract Builder text(String text);

        /**
         * AutoValue rejects a missing text or priority here; only id may stay unset.
         */
        public abstract Priority build();
    }
}
