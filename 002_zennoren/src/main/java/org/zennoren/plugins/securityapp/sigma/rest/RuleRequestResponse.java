/*
 * Defines the payload that describes a single Sigma rule in both directions: optional id, streams,
 * notifications, search window, execution interval and the rule's source text. The public FIELD_
 * constants define the JSON keys that other request types in this package reuse. toBuilder lets
 * callers copy an instance and change selected fields.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = RuleRequestResponse.Builder.class)
public abstract class RuleRequestResponse {

    /**
     * These constants are public so that ImportAllRulesRequest and RuleImportRequest share exactly
     * these key strings; changing a value here changes their JSON too.
     */
    public static final String FIELD_STREAMS = "streams";
    public static final String FIELD_NOTIFICATIONS = "notifications";
    public static final String FIELD_SEARCH_WITHIN_MS = "search_within_ms";
    public static final String FIELD_EXECUTE_EVERY_MS = "execute_every_ms";
    public static final String FIELD_RULE_SOURCE = "source";

    @Nullable
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty(FIELD_STREAMS)
    public abstract ImmutableSet<String> streams();

    @JsonProperty(FIELD_NOTIFICATIONS)
    public abstract ImmutableSet<String> notifications();

    @JsonProperty(FIELD_SEARCH_WITHIN_MS)
    public abstract long searchWithinMs();

    @JsonProperty(FIELD_EXECUTE_EVERY_MS)
    public abstract long executeEveryMs();

    /**
     * The Java name differs from the JSON key: this property is read and written as "source".
     */
    @JsonProperty(FIELD_RULE_SOURCE)
    public abstract String ruleSource();

    public static Builder builder() {
        return new AutoValue_RuleRequestResponse.Builder();
    }

    /**
     * Returns a builder pre-filled with this instance's values; for example,
     * r.toBuilder().id("x").build() yields a copy of r whose id is "x".
     */
    public abstract RuleRequestResponse.Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {

        @JsonCreator
        public static Builder create() {
            return new AutoValue_RuleRequestResponse.Builder();
        }

        @JsonProperty("id")
        public abstract Builder id(String id);

        /**
         * The setter accepts any Set, and AutoValue stores it as the ImmutableSet declared by
         * streams().
         */
        @JsonProperty(FIELD_STREAMS)
        public abstract Builder streams(Set<String> streams);

        @JsonProperty(FIELD_NOTIFICATIONS)
        public abstract Builder notifications(Set<String> notifications);

        @JsonProperty(FIELD_SEARCH_WITHIN_MS)
        public abstract Builder searchWithinMs(long searchWithinMs);

        @JsonProperty(FIELD_EXECUTE_EVERY_MS)
        public abstract Builder executeEveryMs(long executeEveryMs);

        @JsonProperty(FIELD_RULE_SOURCE)
        public abstract Builder ruleSource(String ruleSource);

        public abstract RuleRequestResponse build();
    }
}
