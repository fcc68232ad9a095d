/*
 * JSON body of a test import, with an unsaved import configuration under
 * asset_import_backend_configuration. Jackson deserializes it through the Builder: Builder.create
 * is the creator, the annotated setter takes the field, and build returns the request.
 */
package org.zennoren.plugins.securityapp.asset.sources.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackendRequest;

/**
 * Body of a test import with an unsaved import configuration.
 */
@AutoValue
@JsonDeserialize(builder = AssetImportTestRequest.Builder.class)
public abstract class AssetImportTestRequest {
    @JsonProperty("asset_import_backend_configuration")
    public abstract AssetImportBackendRequest assetImportBackendConfiguration();

    public static Builder builder() {
        // Code and Jackson both start from Builder.create, so there is one way to get a builder.
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Marked as Jackson's creator, so deserialization starts here before the JSON property is
         * set on the builder.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_AssetImportTestRequest.Builder();
        }

        @JsonProperty("asset_import_backend_configuration")
        public abstract Builder assetImportBackendConfiguration(AssetImportBackendRequest assetImportBackendConfiguration);

        public abstract AssetImportTestRequest build();
    }
}
