/*
 * Defines the forwarder-update request: a required title and an Optional description, hostname and
 * input profile id. Unlike the create request it carries no node id. Jackson deserialises it by
 * calling create() for an empty builder, then the @JsonProperty setters, then build().
 * AutoValue_UpdateForwarderRequest holds the values and checks the title.
 */
package org.zennoren.plugins.forwarder.rest.requests;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Optional;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = UpdateForwarderRequest.Builder.class)
public abstract class UpdateForwarderRequest {
    /**
     * The accessors and the builder setters share these key names, so an update body uses the same
     * hostname and input_profile_id keys as the create request.
     */
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String HOSTNAME = "hostname";
    private static final String INPUT_PROFILE_ID = "input_profile_id";

    @JsonProperty(TITLE)
    public abstract String title();

    @JsonProperty(DESCRIPTION)
    public abstract Optional<String> description();

    @JsonProperty(HOSTNAME)
    public abstract Optional<String> hostname();

    @JsonProperty(INPUT_PROFILE_ID)
    public abstract Optional<String> inputProfileId();

    public static Builder builder() {
        return new AutoValue_UpdateForwarderRequest.Builder();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_UpdateForwarderRequest.Builder();
        }

        @JsonProperty(TITLE)
        public abstract Builder title(String title);

        @JsonProperty(DESCRIPTION)
        public abstract Builder description(Optional<String> description);

        @JsonProperty(HOSTNAME)
        public abstract Builder hostname(Optional<String> hostname);

        @JsonProperty(INPUT_PROFILE_ID)
        public abstract Builder inputProfileId(Optional<String> inputProfileId);

        public abstract UpdateForwarderRequest build();
    }
}
