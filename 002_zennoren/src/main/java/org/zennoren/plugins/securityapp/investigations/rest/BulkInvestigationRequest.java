/*
 * Abstract JSON request holding a list of investigation ids under the key "ids", deserialized
 * through its Builder. builder() and the @JsonCreator create() each return a new, separate
 * builder, so code and Jackson never share builder state.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonAutoDetect
@JsonDeserialize(builder = BulkInvestigationRequest.Builder.class)
public abstract class BulkInvestigationRequest {

    /**
     * Key constant shared by the getter and the builder setter so the two stay aligned.
     */
    private static final String IDS = "ids";

    @JsonProperty(IDS)
    public abstract List<String> ids();

    public static Builder builder() {
        return new AutoValue_BulkInvestigationRequest.Builder();
    }

    public abstract static class Builder {

        @JsonCreator
        public static Builder create() {
            return new AutoValue_BulkInvestigationRequest.Builder();
        }

        @JsonProperty(IDS)
        public abstract Builder ids(List<String> ids);

        public abstract BulkInvestigationRequest build();
    }
}
