/*
 * Abstract JSON request naming investigations by id, alongside optional lists of searches,
 * dashboards, events and logs. Jackson builds it through the nested Builder. The @JsonCreator
 * factory create() supplies an empty builder, each JSON key is routed to the setter with the
 * matching @JsonProperty, and build() produces the instance.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import javax.annotation.Nullable;

import org.zennoren.plugins.securityapp.investigations.model.EvidenceLog;

@JsonAutoDetect
@JsonDeserialize(builder = BulkAddEvidenceRequest.Builder.class)
public abstract class BulkAddEvidenceRequest {

    /**
     * Shared by the getter and the builder setter so both sides read and write the same JSON key.
     */
    private static final String FIELD_INVESTIGATION_IDS = "investigation_ids";

    @JsonProperty(FIELD_INVESTIGATION_IDS)
    public abstract List<String> investigationIds();

    @Nullable
    @JsonProperty("searches")
    public abstract List<String> searches();

    @Nullable
    @JsonProperty("dashboards")
    public abstract List<String> dashboards();

    @Nullable
    @JsonProperty("events")
    public abstract List<String> events();

    @Nullable
    @JsonProperty("logs")
    public abstract List<EvidenceLog> logs();

    /**
     * Delegates to Builder.create(), so code and Jackson start from the same kind of builder.
     */
    public static Builder builder() {
        return Builder.create();
    }

    public static abstract class Builder {
        @JsonProperty(FIELD_INVESTIGATION_IDS)
        public abstract Builder investigationIds(List<String> investigationIds);

        @JsonProperty("searches")
        public abstract Builder searches(List<String> searches);

        @JsonProperty("dashboards")
        public abstract Builder dashboards(List<String> dashboards);

        @JsonProperty("events")
        public abstract Builder events(List<String> events);

        @JsonProperty("logs")
        public abstract Builder logs(List<EvidenceLog> logs);

        @JsonCreator
        public static Builder create() {
            return new AutoValue_BulkAddEvidenceRequest.Builder();
        }

        public abstract BulkAddEvidenceRequest build();
    }
}
