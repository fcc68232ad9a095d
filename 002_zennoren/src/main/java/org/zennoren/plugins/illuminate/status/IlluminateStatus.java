/*
 * Declares the JSON-visible status of Illuminate as two flags, the current one and a deprecated
 * one, named by the constants below. Instances come from builder(), whose implementation requires
 * both flags to be set before build() returns.
 */
package org.zennoren.plugins.illuminate.status;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect
public abstract class IlluminateStatus {

    public static final String ILLUMINATE_ENABLED = "illuminate_enabled";
    public static final String DEPRECATED_ILLUMINATE_ENABLED = "deprecated_illuminate_enabled";

    @JsonProperty(ILLUMINATE_ENABLED)
    public abstract boolean illuminateEnabled();

    @JsonProperty(DEPRECATED_ILLUMINATE_ENABLED)
    public abstract boolean deprecatedIlluminateEnabled();

    /**
     * Returns the Builder nested in $AutoValue_IlluminateStatus, a new one on each call.
     */
    public static Builder builder() {
        return new $AutoValue_IlluminateStatus.Builder();
    }

    public abstract static class Builder {

        public abstract Builder illuminateEnabled(boolean illuminateEnabled);

        public abstract Builder deprecatedIlluminateEnabled(boolean deprecatedIlluminateEnabled);

        public abstract IlluminateStatus build();

    }
}
