/*
 * Request body describing an external action, read from JSON through the AutoValue Builder below.
 * All five properties are non-nullable, so the AutoValue build rejects a body missing any of them,
 * while unknown keys are ignored. The JSON keys mix snake_case ("action_id") with camelCase
 * ("fieldNames"), and options reuses the Options type nested in ExternalAction.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import org.zennoren.plugins.contentui.ExternalAction;

@AutoValue
@JsonDeserialize(builder = ExternalActionRequest.Builder.class)
public abstract class ExternalActionRequest {

    @JsonProperty("action_id")
    public abstract String actionId();

    @JsonProperty("type")
    public abstract String type();

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("fieldNames")
    public abstract List<String> fieldNames();

    @JsonProperty("options")
    public abstract ExternalAction.Options options();

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {

        /**
         * Jackson calls this factory for an empty builder and then applies the setter matching
         * each JSON key present.
         */
        @JsonCreator
        public static Builder builder() {
            return new AutoValue_ExternalActionRequest.Builder();
        }

        @JsonProperty("action_id")
        public abstract Builder actionId(String actionId);

        @JsonProperty("type")
        public abstract Builder type(String type);

        @JsonProperty("title")
        public abstract Builder title(String title);

        /**
         * Takes the "fieldNames" key in camelCase, unlike "action_id", so clients must send both
         * spellings exactly as written.
         */
        @JsonProperty("fieldNames")
        public abstract Builder fieldNames(List<String> fieldNames);

        @JsonProperty("options")
        public abstract Builder options(ExternalAction.Options options);

        public abstract ExternalActionRequest build();
    }
}
