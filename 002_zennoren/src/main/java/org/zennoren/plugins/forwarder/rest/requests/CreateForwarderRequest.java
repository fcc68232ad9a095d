/*
 * Defines the forwarder-creation request: title and node id are required strings, while
 * description, hostname and input profile id are Optional. Jackson reads it through the nested
 * Builder, starting from the @JsonCreator create() and calling the @JsonProperty setters. Those
 * setters map snake_case keys such as node_id and input_profile_id onto the camelCase methods.
 * AutoValue_CreateForwarderRequest supplies the fields, the null checks and the required-field
 * checks.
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
@JsonDeserialize(builder = CreateForwarderRequest.Builder.class)
public abstract class CreateForwarderRequest {
    /**
     * The accessors and the builder setters share these key names, so reading and writing use the
     * same JSON keys; renaming one changes the key in both directions.
     */
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String NODE_ID = "node_id";
    private static final String HOSTNAME = "hostname";
    private static final String INPUT_PROFILE_ID = "input_profile_id";

    @JsonProperty(TITLE)
    public abstract String title();

    @JsonProperty(DESCRIPTION)
    public abstract Optional<String> description();

    @JsonProperty(NODE_ID)
    public abstract String nodeId();

    @JsonProperty(HOSTNAME)
    public abstract Optional<String> hostname();

    @JsonProperty(INPUT_PROFILE_ID)
    public abstract Optional<String> inputProfileId();

    /**
     * Same builder type as create(); create() is the entry point for Jackson, and this one for
     * code.
     */
    public static Builder builder() {
        return new AutoValue_CreateForwarderRequest.Builder();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_CreateForwarderRequest.Builder();
        }

        @JsonProperty(TITLE)
        public abstract Builder title(String title);

        @JsonProperty(DESCRIPTION)
        public abstract Builder description(Optional<String> description);

        @JsonProperty(NODE_ID)
        public abstract Builder nodeId(String nodeId);

        @JsonProperty(HOSTNAME)
        public abstract Builder hostname(Optional<String> hostname);

        @JsonProperty(INPUT_PROFILE_ID)
        public abstract Builder inputProfileId(Optional<String> inputProfileId);

        public abstract CreateForwarderRequest build();
    }
}
