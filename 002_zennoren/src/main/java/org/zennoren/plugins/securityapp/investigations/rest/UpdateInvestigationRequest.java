/*
 * Request body for changing an investigation, carrying a name, an archived flag, a priority, a
 * status and an assignee. Every property is nullable and has no default, so each may be omitted
 * from the JSON and then reads as null.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = UpdateInvestigationRequest.Builder.class)
public abstract class UpdateInvestigationRequest {

    @Nullable
    @JsonProperty("name")
    public abstract String name();

    /**
     * Boxed Boolean so that an absent value is null rather than false; a primitive could not tell
     * "not sent" apart from an explicit false.
     */
    @Nullable
    @JsonProperty("archived")
    public abstract Boolean archived();

    /**
     * Boxed Integer for the same reason: null when omitted, as opposed to an explicit 0.
     */
    @Nullable
    @JsonProperty("priority")
    public abstract Integer priority();

    @Nullable
    @JsonProperty("status")
    public abstract String status();

    /**
     * The JSON key is assigned_to with an underscore, while the Java name is camel case.
     */
    @Nullable
    @JsonProperty("assigned_to")
    public abstract String assignedTo();

    public static UpdateInvestigationRequest.Builder builder() {
        return UpdateInvestigationRequest.Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        @JsonProperty("name")
        public abstract UpdateInvestigationRequest.Builder name(String name);

        @JsonProperty("archived")
        public abstract UpdateInvestigationRequest.Builder archived(Boolean archived);

        @JsonProperty("priority")
        public abstract UpdateInvestigationRequest.Builder priority(Integer priority);

        @JsonProperty("status")
        public abstract UpdateInvestigationRequest.Builder status(String status);

        @JsonProperty("assigned_to")
        public abstract UpdateInvestigationRequest.Builder assignedTo(String assignedTo);

        /**
         * Jackson gets a blank builder here. build succeeds even when no key was sent, giving an
         * instance whose every accessor returns null.
         */
        @JsonCreator
        public static UpdateInvestigationRequest.Builder create() {
            return new AutoValue_UpdateInvestigationRequest.Builder();
        }

        public abstract UpdateInvestigationRequest build();
    }
}
