/*
 * Request body for updating a forwarder input profile: a title and a description, both plain
 * strings. Jackson fills it through the builder from create(), the @JsonProperty setters and
 * build().
 */
package org.zennoren.plugins.forwarder.rest.requests;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@JsonAutoDetect
@AutoValue
@JsonDeserialize(builder = UpdateForwarderInputProfileRequest.Builder.class)
public abstract class UpdateForwarderInputProfileRequest {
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
        return new AutoValue_UpdateForwarderInputProfileRequest.Builder();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_UpdateForwarderInputProfileRequest.Builder();
        }

        @JsonProperty(TITLE)
        public abstract Builder title(String title);

        @JsonProperty(DESCRIPTION)
        public abstract Builder description(String description);

        public abstract UpdateForwarderInputProfileRequest build();
    }
}
