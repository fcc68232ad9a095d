/*
 * Defines the immutable summary of a batch operation: the number of items that succeeded, the
 * number that failed, and one error string per failure, serialized as success_count, failure_count
 * and errors. It is used both for rule imports and for the bulk repository delete.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
@JsonAutoDetect
public abstract class RuleImportResponse {

    @JsonProperty("success_count")
    public abstract int successCount();

    @JsonProperty("failure_count")
    public abstract int failureCount();

    @JsonProperty("errors")
    public abstract List<String> errors();

    public static Builder builder() {
        return new AutoValue_RuleImportResponse.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder successCount(int successCount);

        public abstract Builder failureCount(int failureCount);

        public abstract Builder errors(List<String> errors);

        public abstract RuleImportResponse build();

        @JsonCreator
        public static Builder create() {
            return RuleImportResponse.builder();
        }
    }
}
