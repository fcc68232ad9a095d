/*
 * Request body for creating a forwarder input profile: a title and a description, both plain
 * strings. Jackson builds it by calling the @JsonCreator create() for an empty builder, then the
 * @JsonProperty setters, then build().
 */
package org.zennoren.plugins.forwarder.rest.requests;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@JsonAutoDetect
@AutoValue
@JsonDeserialize(builder = CreateForwarderInputProfileRequest.Builder.class)
public abstract class CreateForwarderInputProfileRequest {
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";

    @JsonProperty(TITLE)
    public abstract String title();

    @JsonProperty(DESCRIPTION)
    public abstract String description();

    /**
     * Gives code the same empty builder that create() gives Jackson.
     */
    public static Builder builder() {
        return new AutoValue_CreateForwarderInputProfileRequest.Builder();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_CreateForwarderInputProfileRequest.Builder();
        }

        @JsonProperty(TITLE)
        public abstract Builder title(String title);

        @JsonProperty(DESCRIPTION)
        public abstract Builder description(String description);

        public abstract CreateForwarderInputProfileRequest build();
    }
}
