/*
 * Holds the list of rule validation messages that the rule endpoints send back, either on a 400 or
 * as the plain result of the validate endpoint, where an empty list means the source passed.
 * Instances are immutable AutoValue objects built through the nested builder. create is also the
 * Jackson creator, so the same shape can be read back from JSON.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

@JsonAutoDetect
@AutoValue
abstract class SigmaRuleValidationResponse {
    @JsonProperty
    public abstract List<String> errors();

    public static SigmaRuleValidationResponse.Builder builder() {
        return new AutoValue_SigmaRuleValidationResponse.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract SigmaRuleValidationResponse build();

        public abstract Builder errors(List<String> errors);
    }

    @JsonCreator
    public static SigmaRuleValidationResponse create(@JsonProperty("errors") List<String> errors) {
        return SigmaRuleValidationResponse.builder()
                .errors(errors)
                .build();
    }
}
