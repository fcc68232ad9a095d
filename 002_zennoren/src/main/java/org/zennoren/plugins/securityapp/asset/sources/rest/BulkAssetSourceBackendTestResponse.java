/*
 * Holds the reply to a bulk connection test: a map from string keys to boolean outcomes, written
 * under the JSON key "results". The same Builder serves code callers and Jackson deserialization.
 */
package org.zennoren.plugins.securityapp.asset.sources.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Map;

@JsonAutoDetect
@AutoValue
@JsonDeserialize(builder = BulkAssetSourceBackendTestResponse.Builder.class)
public abstract class BulkAssetSourceBackendTestResponse {

    /**
     * The constant keeps the accessor's JSON name and the builder setter's name identical.
     */
    private static final String RESULTS = "results";

    @JsonProperty(RESULTS)
    public abstract Map<String, Boolean> results();

    public static Builder builder() {
        return new AutoValue_BulkAssetSourceBackendTestResponse.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Jackson calls this factory to get a fresh builder, then applies results and calls build.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_BulkAssetSourceBackendTestResponse.Builder();
        }

        @JsonProperty(RESULTS)
        public abstract Builder results(Map<String, Boolean> results);

        public abstract BulkAssetSourceBackendTestResponse build();
    }
}
