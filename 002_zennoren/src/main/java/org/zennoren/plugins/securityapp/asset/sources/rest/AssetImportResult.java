/*
 * Immutable JSON reply for an import or a test import, with a success flag, a message, a list of
 * per-entry errors and the assets. The static factories set the flag and fill the empty parts, so
 * callers only supply what they know.
 */
package org.zennoren.plugins.securityapp.asset.sources.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.zennoren.plugins.securityapp.asset.model.AssetDto;

/**
 * Outcome of an asset import or test import: the imported assets and the errors of the entries that
 * could not be imported.
 */
@AutoValue
public abstract class AssetImportResult {
    @JsonProperty("success")
    public abstract boolean isSuccess();

    @JsonProperty("message")
    public abstract String message();

    @JsonProperty("errors")
    public abstract ImmutableList<String> errors();

    @JsonProperty("result")
    public abstract ImmutableList<AssetDto> result();

    /**
     * Success can still carry errors: entries that failed are listed while the others are returned
     * in result.
     */
    public static AssetImportResult createSuccess(String message, List<AssetDto> result, List<String> errors) {
        return builder().isSuccess(true).message(message).result(result).errors(errors).build();
    }

    public static AssetImportResult createFailure(String message) {
        // Same as the two-argument failure, with an empty error list.
        return createFailure(message, List.of());
    }

    public static AssetImportResult createFailure(String message, List<String> errors) {
        // A failure never carries assets: result is always an empty list.
        return builder().isSuccess(false).message(message).result(List.of()).errors(errors).build();
    }

    public static Builder builder() {
        return new AutoValue_AssetImportResult.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder isSuccess(boolean isSuccess);

        public abstract Builder message(String message);

        public abstract Builder errors(List<String> errors);

        public abstract Builder result(List<AssetDto> result);

        public abstract AssetImportResult build();
    }
}
