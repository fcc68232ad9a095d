/*
 * Abstract JSON wrapper for a list of BulkUpdateRequest entries under the key "requests",
 * deserialized through its Builder. Jackson turns each element into a BulkUpdateRequest through
 * that class's own builder. Code outside Jackson gets a builder from Builder.create().
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonAutoDetect
@JsonDeserialize(builder = BulkUpdateRequests.Builder.class)
public abstract class BulkUpdateRequests {

    @JsonProperty("requests")
    public abstract List<BulkUpdateRequest> requests();

    public abstract static class Builder {

        @JsonProperty("requests")
        public abstract Builder requests(List<BulkUpdateRequest> requests);

        @JsonCreator
        public static Builder create() {
            return new AutoValue_BulkUpdateRequests.Builder();
        }

        public abstract BulkUpdateRequests build();
    }
}
