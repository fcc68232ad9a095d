/*
 * Immutable JSON shape for one investigation priority sent to clients, generated by AutoValue and
 * read back by Jackson through its builder. fromPriority copies id, text and priority from a
 * stored Priority, and the caller then sets isDefault before calling build.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.zennoren.plugins.securityapp.common.model.Priority;
import org.mongojack.Id;
import org.mongojack.ObjectId;

@AutoValue
@JsonDeserialize(builder = PriorityResponse.Builder.class)
public abstract class PriorityResponse {

    /**
     * Public JSON key names, shared by the accessors and the builder setters so that writing and
     * reading use the same spelling.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_TEXT = "text";
    public static final String FIELD_PRIORITY = "priority";
    public static final String FIELD_DEFAULT = "default";

    @ObjectId
    @Id
    @Nullable
    @JsonProperty(FIELD_ID)
    public abstract String id();

    @JsonProperty(FIELD_TEXT)
    public abstract String text();

    @JsonProperty(FIELD_PRIORITY)
    public abstract int priority();

    /**
     * Written under the key "default". Because it is a primitive, AutoValue's build throws
     * IllegalStateException if it was never set.
     */
    @JsonProperty(FIELD_DEFAULT)
    public abstract boolean isDefault();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    /**
     * Unknown JSON keys are skipped instead of failing when Jackson deserializes through this
     * builder.
     */
    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        @Id
        @ObjectId
        @JsonProperty(FIELD_ID)
        public abstract Builder id(String id);

        @JsonProperty(FIELD_TEXT)
        public abstract Builder text(String text);

        @JsonProperty(FIELD_PRIORITY)
        public abstract Builder priority(int priority);

        @JsonProperty(FIELD_DEFAULT)
        public abstract Builder isDefault(boolean isDefault);

        public abstract PriorityResponse build();

        /**
         * Jackson calls this to get an empty builder, feeds each key to the matching setter, then
         * calls build.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_PriorityResponse.Builder();
        }

        /**
         * Leaves isDefault unset, so build fails until the caller sets it, for example
         * fromPriority(p).isDefault(false).build().
         */
        public static Builder fromPriority(Priority priority) {
            return PriorityResponse.Builder.create()
                    .id(priority.id())
                    .text(priority.text())
                    .priority(priority.priority());
        }
    }
}
