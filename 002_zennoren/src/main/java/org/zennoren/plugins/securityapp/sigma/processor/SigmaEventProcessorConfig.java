/*
 * Holds the settings of one "sigma-v1" event definition as an AutoValue, read from JSON through
 * its Builder: the id of the rule to run, the streams it searches, and the run interval and search
 * window in milliseconds. type() always returns the fixed type name, and the builder's type setter
 * discards what it receives, so a JSON "type" field is accepted but never changes the result.
 */
package org.zennoren.plugins.securityapp.sigma.processor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import org.zennoren.events.processor.EventProcessorConfig;

import java.util.Set;

/**
 * Event definition config of type "sigma-v1": which rule runs, on which streams, how often and over
 * which search window.
 */
@AutoValue
@JsonDeserialize(builder = SigmaEventProcessorConfig.Builder.class)
public abstract class SigmaEventProcessorConfig implements EventProcessorConfig {
    public static final String TYPE_NAME = "sigma-v1";

    @Override
    @JsonProperty(TYPE_FIELD)
    public String type() {
        return TYPE_NAME;
    }

    @JsonProperty("sigma_rule_id")
    public abstract String sigmaRuleId();

    @JsonProperty("streams")
    public abstract Set<String> streams();

    @JsonProperty("execute_every_ms")
    public abstract long executeEveryMs();

    @JsonProperty("search_within_ms")
    public abstract long searchWithinMs();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            // Streams starts as an empty set, so build() succeeds when JSON omits "streams"; the
            // other properties have no default, and build() fails when any of them is left unset.
            return new AutoValue_SigmaEventProcessorConfig.Builder().streams(Set.of());
        }

        @JsonProperty(TYPE_FIELD)
        public Builder type(String type) {
            // The value is ignored; the setter only lets Jackson accept the "type" field that
            // type() writes, so serialized configs read back in.
            return this;
        }

        @JsonProperty("sigma_rule_id")
        public abstract Builder sigmaRuleId(String sigmaRuleId);

        @JsonProperty("streams")
        public abstract Builder streams(Set<String> streams);

        @JsonProperty("execute_every_ms")
        public abstract Builder executeEveryMs(long executeEveryMs);

        @JsonProperty("search_within_ms")
        public abstract Builder searchWithinMs(long searchWithinMs);

        public abstract SigmaEventProcessorConfig build();
    }
}
