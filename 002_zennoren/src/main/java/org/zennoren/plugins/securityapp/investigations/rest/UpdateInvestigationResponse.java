/*
 * Response carrying a list of error messages under "errors", built by AutoValue and readable by
 * Jackson through its builder.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = UpdateInvestigationResponse.Builder.class)
public abstract class UpdateInvestigationResponse {

    private static final String FIELD_ERRORS = "errors";

    /**
     * Required: build throws IllegalStateException if errors was never set and
     * NullPointerException if it was set to null. A response with nothing to report therefore
     * needs an empty list.
     */
    @JsonProperty(FIELD_ERRORS)
    public abstract List<String> errors();

    public static UpdateInvestigationResponse.Builder builder() {
        return UpdateInvestigationResponse.Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        @JsonProperty(FIELD_ERRORS)
        public abstract UpdateInvestigationResponse.Builder errors(List<String> errors);

        /**
         * Jackson starts from this empty builder and must find the "errors" key for build to
         * succeed.
         */
        @JsonCreator
        public static UpdateInvestigationResponse.Builder create() {
            return new AutoValue_UpdateInvestigationResponse.Builder();
        }

        public abstract UpdateInvestigationResponse build();
    }
}
