/*
 * Immutable value naming one log message by its "id" and "index" properties. Jackson builds it
 * through the AutoValue builder.
 */
package org.zennoren.plugins.securityapp.investigations.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * A log message added to an investigation as evidence: its message id and the index holding it.
 */
@AutoValue
@JsonDeserialize(builder = EvidenceLog.Builder.class)
public abstract class EvidenceLog {
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("index")
    public abstract String index();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_EvidenceLog.Builder();
        }

        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("index")
        public abstract Builder index(String index);

        public abstract EvidenceLog build();
    }
}
