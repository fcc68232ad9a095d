/*
 * Immutable JSON reply of an asset source connection test, with a success flag, a message, errors
 * and a map of details. The two factories keep the two outcomes apart: a success has no errors,
 * and a failure has an empty result map.
 */
package org.zennoren.plugins.securityapp.asset.sources.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

/**
 * Outcome of an asset source connection test.
 */
@AutoValue
public abstract class AssetSourceTestResult {
    @JsonProperty("success")
    public abstract boolean isSuccess();

    @JsonProperty("message")
    public abstract String message();

    @JsonProperty("errors")
    public abstract ImmutableList<String> errors();

    /**
     * The values are plain Objects, so each backend decides what details to report on success.
     */
    @JsonProperty("result")
    public abstract ImmutableMap<String, Object> result();

    public static AssetSourceTestResult createSuccess(String message, Map<String, Object> result) {
        // The errors list is always empty on success, so clients can rely on it.
        return builder().isSuccess(true).message(message).errors(List.of()).result(result).build();
    }

    public static AssetSourceTestResult createFailure(String message, List<String> errors) {
        // The result map is always empty on failure; the reasons go in errors.
        return builder().isSuccess(false).message(message).errors(errors).result(Map.of()).build();
    }

    public static Builder builder() {
        return new AutoValue_AssetSourceTestResult.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder isSuccess(boolean isSuccess);

        public abstract Builder message(String message);

        public abstract Builder errors(List<String> errors);

        public abstract Builder result(Map<String, Object> result);

        public abstract AssetSourceTestResult build();
    }
}
