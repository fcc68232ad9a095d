/*
 * Defines the immutable result of creating, updating or refreshing a repository: how many items
 * succeeded, how many failed, and the collected error messages, serialized as success_count,
 * failure_count and errors. It has the same shape as RuleImportResponse.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
@JsonAutoDetect
public abstract class RepositoryCreateUpdateResponse {

    @JsonProperty("success_count")
    public abstract int successCount();

    @JsonProperty("failure_count")
    public abstract int failureCount();

    @JsonProperty("errors")
    public abstract List<String> errors();

    public static Builder builder() {
        return new AutoValue_RepositoryCreateUpdateResponse.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder successCount(int successCount);

        public abstract Builder failureCount(int failureCount);

        public abstract Builder errors(List<String> errors);

        public abstract RepositoryCreateUpdateResponse build();

        /**
         * Builder.create delegates to builder(), so both factories return an equivalent empty
         * builder.
         */
        @JsonCreator
        public static Builder create() {
            return RepositoryCreateUpdateResponse.builder();
        }
    }
}
