/*
 * Response of a bulk configuration update. Jackson writes it under snake_case keys, and callers
 * assemble it through the AutoValue builder.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * Counts and per-rule errors of a bulk configuration update.
 */
@AutoValue
public abstract class BulkConfigUpdateResponse {
    @JsonProperty("success_count")
    public abstract int successCount();

    @JsonProperty("failure_count")
    public abstract int failureCount();

    @JsonProperty("errors")
    public abstract List<String> errors();

    /**
     * All three properties must be set before build, the two int counts included. AutoValue's
     * build throws IllegalStateException naming each property left unset.
     */
    public static Builder builder() {
        return new AutoValue_BulkConfigUpdateResponse.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder successCount(int successCount);

        public abstract Builder failureCount(int failureCount);

        /**
         * AutoValue's generated setter throws NullPointerException for a null list, so pass an
         * empty list when nothing failed.
         */
        public abstract Builder errors(List<String> errors);

        public abstract BulkConfigUpdateResponse build();
    }
}
