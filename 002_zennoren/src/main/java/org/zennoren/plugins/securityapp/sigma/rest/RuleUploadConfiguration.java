/*
 * Defines the settings applied to uploaded rules: target streams, notifications, search window and
 * execution interval in milliseconds. Unlike RuleRequestResponse it has no id and no rule source.
 * Jackson builds it through the builder, and all four properties are required by build().
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = RuleUploadConfiguration.Builder.class)
public abstract class RuleUploadConfiguration {

    /**
     * These constants repeat the key strings of RuleRequestResponse rather than referencing them,
     * so the two sets must be kept equal by hand for the payloads to stay compatible.
     */
    public static final String FIELD_STREAMS = "streams";
    public static final String FIELD_NOTIFICATIONS = "notifications";
    public static final String FIELD_SEARCH_WITHIN_MS = "search_within_ms";
    public static final String FIELD_EXECUTE_EVERY_MS = "execute_every_ms";

    @JsonProperty(FIELD_STREAMS)
    public abstract ImmutableSet<String> streams();

    @JsonProperty(FIELD_NOTIFICATIONS)
    public abstract ImmutableSet<String> notifications();

    /**
     * A primitive long, so omitting search_within_ms from the JSON makes build() fail rather than
     * use 0.
     */
    @JsonProperty(FIELD_SEARCH_WITHIN_MS)
    public abstract long searchWithinMs();

    @JsonProperty(FIELD_EXECUTE_EVERY_MS)
    public abstract long executeEveryMs();

    /**
     * Delegates to Builder.create, so callers and Jackson obtain the same kind of generated
     * builder.
     */
    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        @JsonCreator
        public static Builder create() {
            return new AutoValue_RuleUploadConfiguration.Builder();
        }

        /**
         * AutoValue turns any Set given here into the ImmutableSet that streams() returns.
         */
        @JsonProperty(FIELD_STREAMS)
        public abstract Builder streams(Set<String> streams);

        @JsonProperty(FIELD_NOTIFICATIONS)
        public abstract Builder notifications(Set<String> notifications);

        @JsonProperty(FIELD_SEARCH_WITHIN_MS)
        public abstract Builder searchWithinMs(long searchWithinMs);

        @JsonProperty(FIELD_EXECUTE_EVERY_MS)
        public abstract Builder executeEveryMs(long executeEveryMs);

        public abstract RuleUploadConfiguration build();
    }

}
