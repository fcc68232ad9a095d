/*
 * Holds the body of a bulk connection test: a list of id strings under the JSON key "ids". Jackson
 * deserializes it through the Builder, starting from its create factory, calling ids and then
 * build.
 */
package org.zennoren.plugins.securityapp.asset.sources.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

@JsonAutoDetect
@AutoValue
@JsonDeserialize(builder = BulkAssetSourceBackendRequest.Builder.class)
public abstract class BulkAssetSourceBackendRequest {

    /**
     * The key is shared by the accessor and the builder setter, so reading and writing use the
     * same JSON name.
     */
    private static final String IDS = "ids";

    @JsonProperty(IDS)
    public abstract List<String> ids();

    public static Builder builder() {
        return new AutoValue_BulkAssetSourceBackendRequest.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Marks this factory as the way Jackson obtains an empty builder before it applies the ids
         * property.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_BulkAssetSourceBackendRequest.Builder();
        }

        @JsonProperty(IDS)
        public abstract Builder ids(List<String> ids);

        public abstract BulkAssetSourceBackendRequest build();
    }
}
