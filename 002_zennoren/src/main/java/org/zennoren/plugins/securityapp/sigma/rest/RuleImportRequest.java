/*
 * Describes a request to import several rules, each carrying its own id, streams, notifications
 * and timing. The outer type wraps a set of RuleConfiguration entries under the "rules" key. Both
 * levels are AutoValue types that Jackson builds through their annotated builders, so every
 * property must be present in the JSON or build() fails.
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
@JsonDeserialize(builder = RuleImportRequest.Builder.class)
public abstract class RuleImportRequest {

    private static final String RULES = "rules";

    /**
     * Because AutoValue derives equals and hashCode from every property, two entries that match in
     * all fields count as one element of this set, while entries that share an id but differ in
     * any other field are both kept.
     */
    @JsonProperty(RULES)
    public abstract Set<RuleConfiguration> rules();

    public static Builder builder() {
        return new AutoValue_RuleImportRequest.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static RuleImportRequest.Builder create() {
            return new AutoValue_RuleImportRequest.Builder();
        }
        @JsonProperty(RULES)
        public abstract RuleImportRequest.Builder rules(Set<RuleConfiguration> rules);
        public abstract RuleImportRequest build();
    }

    /**
     * Holds the settings for a single rule. It repeats the field layout of ImportAllRulesRequest,
     * using the same key constants, but here the id identifies one rule rather than a repository.
     */
    @AutoValue
    @JsonAutoDetect
    @JsonDeserialize(builder = RuleConfiguration.Builder.class)
    public abstract static class RuleConfiguration {

        /**
         * The id key is declared locally because RuleRequestResponse has no constant for it.
         */
        private static final String FIELD_ID = "id";

        @JsonProperty(FIELD_ID)
        public abstract String id();

        @JsonProperty(RuleRequestResponse.FIELD_STREAMS)
        public abstract ImmutableSet<String> streams();

        @JsonProperty(RuleRequestResponse.FIELD_NOTIFICATIONS)
        public abstract ImmutableSet<String> notifications();

        @JsonProperty(RuleRequestResponse.FIELD_SEARCH_WITHIN_MS)
        public abstract long searchWithinMs();

        @JsonProperty(RuleRequestResponse.FIELD_EXECUTE_EVERY_MS)
        public abstract long executeEveryMs();

        /**
         * Delegates to Builder.create, so code and Jackson both start from the same generated
         * builder.
         */
        public static Builder builder() {
            return Builder.create();
        }

        @AutoValue.Builder
        public abstract static class Builder {

            @JsonCreator
            public static Builder create() {
                return new AutoValue_RuleImportRequest_RuleConfiguration.Builder();
            }

            @JsonProperty(FIELD_ID)
            public abstract Builder id(String id);

            /**
             * The setter takes any Set, and AutoValue turns it into the ImmutableSet that
             * streams() returns.
             */
            @JsonProperty(RuleRequestResponse.FIELD_STREAMS)
            public abstract Builder streams(Set<String> streams);

            @JsonProperty(RuleRequestResponse.FIELD_NOTIFICATIONS)
            public abstract Builder notifications(Set<String> notifications);

            /**
             * A primitive long, so a rule entry missing this key is rejected by build() rather
             * than left at 0.
             */
            @JsonProperty(RuleRequestResponse.FIELD_SEARCH_WITHIN_MS)
            public abstract Builder searchWithinMs(long searchWithinMs);

            @JsonProperty(RuleRequestResponse.FIELD_EXECUTE_EVERY_MS)
            public abstract Builder executeEveryMs(long executeEveryMs);

            public abstract RuleConfiguration build();
        }
    }

}
