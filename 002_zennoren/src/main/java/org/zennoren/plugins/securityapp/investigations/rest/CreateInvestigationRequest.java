/*
 * Abstract JSON request holding a name plus an optional priority, status, assigned user and notes.
 * Jackson deserializes it by getting a builder from the @JsonCreator create(), calling the setter
 * that matches each key, and then calling build().
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nullable;

@JsonAutoDetect
@JsonDeserialize(builder = CreateInvestigationRequest.Builder.class)
public abstract class CreateInvestigationRequest {

    @JsonProperty("name")
    public abstract String name();

    @Nullable
    @JsonProperty("priority")
    public abstract Integer priority();

    @Nullable
    @JsonProperty("status")
    public abstract String status();

    @Nullable
    @JsonProperty("assigned_to")
    public abstract String assignedTo();

    /**
     * The JSON key is "notes" while the accessor is note(). The builder setter uses the same key,
     * so reading and writing agree.
     */
    @Nullable
    @JsonProperty("notes")
    public abstract String note();

    public abstract static class Builder {

        @JsonProperty("name")
        public abstract Builder name(String name);

        @Nullable
        @JsonProperty("priority")
        public abstract Builder priority(Integer priority);

        @Nullable
        @JsonProperty("status")
        public abstract Builder status(String status);

        @Nullable
        @JsonProperty("assigned_to")
        public abstract Builder assignedTo(String assignedTo);

        @Nullable
        @JsonProperty("notes")
        public abstract Builder note(String notes);

        @JsonCreator
        public static Builder create() {
            return new AutoValue_CreateInvestigationRequest.Builder();
        }

        public abstract CreateInvestigationRequest build();
    }
}
