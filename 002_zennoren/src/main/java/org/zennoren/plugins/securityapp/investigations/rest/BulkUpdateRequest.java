/*
 * Abstract JSON request describing one investigation change. It holds an id plus an optional name,
 * priority, status, assigned user (key "assigned_to") and archived flag. Jackson deserializes it
 * by calling Builder.create(), then the setter that matches each key, then build().
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nullable;

@JsonAutoDetect
@JsonDeserialize(builder = BulkUpdateRequest.Builder.class)
public abstract class BulkUpdateRequest {

    @JsonProperty("id")
    public abstract String id();

    @Nullable
    @JsonProperty("name")
    public abstract String name();

    /**
     * Boxed Integer, and Boolean for archived, allow null, which separates an unset priority from
     * 0 and an unset archived flag from false.
     */
    @Nullable
    @JsonProperty("priority")
    public abstract Integer priority();

    @Nullable
    @JsonProperty("status")
    public abstract String status();

    @Nullable
    @JsonProperty("assigned_to")
    public abstract String assignedTo();

    @Nullable
    @JsonProperty("archived")
    public abstract Boolean archived();

    /**
     * Returns the same kind of builder that Jackson uses, through Builder.create().
     */
    public static Builder builder() {
        return Builder.create();
    }

    public abstract static class Builder {


        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("name")
        public abstract Builder name(String name);

        @JsonProperty("priority")
        public abstract Builder priority(Integer priority);

        @JsonProperty("status")
        public abstract Builder status(String status);

        @JsonProperty("assigned_to")
        public abstract Builder assignedTo(String assignedTo);

        @JsonProperty("archived")
        public abstract Builder archived(Boolean archived);

        @JsonCreator
        public static Builder create() {
            return new AutoValue_BulkUpdateRequest.Builder();
        }

        public abstract BulkUpdateRequest build();
    }
}
