/*
 * Request body for changing an investigation's evidence. It holds lists of searches, dashboards
 * and events as strings, plus a list of EvidenceLog entries. Every list is nullable and the
 * builder sets no defaults, so a key left out of the JSON reads as null. That stays distinct from
 * a key sent as an empty list.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.zennoren.plugins.securityapp.investigations.model.EvidenceLog;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = UpdateEvidenceRequest.Builder.class)
public abstract class UpdateEvidenceRequest {

    /**
     * null means the key was not sent; [] means it was sent empty.
     */
    @Nullable
    @JsonProperty("searches")
    public abstract List<String> searches();

    @Nullable
    @JsonProperty("dashboards")
    public abstract List<String> dashboards();

    @Nullable
    @JsonProperty("events")
    public abstract List<String> events();

    /**
     * Elements are deserialized by Jackson into the EvidenceLog model type rather than kept as
     * text.
     */
    @Nullable
    @JsonProperty("logs")
    public abstract List<EvidenceLog> logs();

    public static UpdateEvidenceRequest.Builder builder() {
        return UpdateEvidenceRequest.Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        @JsonProperty("searches")
        public abstract UpdateEvidenceRequest.Builder searches(List<String> searches);

        @JsonProperty("dashboards")
        public abstract UpdateEvidenceRequest.Builder dashboards(List<String> dashboards);

        @JsonProperty("events")
        public abstract UpdateEvidenceRequest.Builder events(List<String> events);

        @JsonProperty("logs")
        public abstract UpdateEvidenceRequest.Builder logs(List<EvidenceLog> logs);

        /**
         * Jackson starts from this empty builder. Any setter that is not called leaves its list
         * null, so build never fails for a missing key.
         */
        @JsonCreator
        public static UpdateEvidenceRequest.Builder create() {
            return new AutoValue_UpdateEvidenceRequest.Builder();
        }

        public abstract UpdateEvidenceRequest build();
    }
}
