/*
 * Abstract request body that carries a detector id and an enabled flag. Jackson builds it through
 * the Builder: the @JsonCreator factory returns an AutoValue_DetectorConfigUpdateRequest.Builder,
 * the annotated setters receive the "id" and "enabled" JSON fields, unknown fields are ignored,
 * and build() returns the immutable instance. Build fails if either field is absent.
 */
package org.zennoren.plugins.securityapp.anomaly.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = DetectorConfigUpdateRequest.Builder.class)
public abstract class DetectorConfigUpdateRequest {
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("enabled")
    public abstract boolean enabled();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        @JsonProperty("id") public abstract Builder id(String id);
        @JsonProperty("enabled") public abstract Builder enabled(boolean enabled);

        public abstract DetectorConfigUpdateRequest build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_DetectorConfigUpdateRequest.Builder();
        }
    }
}
