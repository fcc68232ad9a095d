/*
 * Carries the parameters for importing every rule of one repository: the repository id, the
 * streams and notifications to attach, and the search window and execution interval in
 * milliseconds. Jackson builds it through the nested builder, using the field-name constants from
 * RuleRequestResponse so the keys match the single-rule payload.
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
@JsonDeserialize(builder = ImportAllRulesRequest.Builder.class)
public abstract class ImportAllRulesRequest {

    /**
     * The id key is kept local because RuleRequestResponse declares no constant for it.
     */
    private static final String FIELD_ID = "id";

    @JsonProperty(FIELD_ID)
    public abstract String id();

    /**
     * The key strings come from RuleRequestResponse, so renaming a key there also changes the JSON
     * this request accepts.
     */
    @JsonProperty(RuleRequestResponse.FIELD_STREAMS)
    public abstract ImmutableSet<String> streams();

    @JsonProperty(RuleRequestResponse.FIELD_NOTIFICATIONS)
    public abstract ImmutableSet<String> notifications();

    /**
     * A primitive long, so a JSON request that omits this key never calls the setter, and build()
     * then fails with a missing-property error instead of defaulting to 0.
     */
    @JsonProperty(RuleRequestResponse.FIELD_SEARCH_WITHIN_MS)
    public abstract long searchWithinMs();

    @JsonProperty(RuleRequestResponse.FIELD_EXECUTE_EVERY_MS)
    public abstract long executeEveryMs();

    @AutoValue.Builder
    public abstract static class Builder {

        @JsonCreator
        public static ImportAllRulesRequest.Builder create() {
            return new AutoValue_ImportAllRulesRequest.Builder();
        }

        @JsonProperty(FIELD_ID)
        public abstract Builder id(String id);

        /**
         * The setter accepts any Set, and AutoValue converts it to the ImmutableSet the property
         * declares.
         */
        @JsonProperty(RuleRequestResponse.FIELD_STREAMS)
        public abstract Builder streams(Set<String> streams);

        @JsonProperty(RuleRequestResponse.FIELD_NOTIFICATIONS)
        public abstract Builder notifications(Set<String> notifications);

        @JsonProperty(RuleRequestResponse.FIELD_SEARCH_WITHIN_MS)
        public abstract Builder searchWithinMs(long searchWithinMs);

        @JsonProperty(RuleRequestResponse.FIELD_EXECUTE_EVERY_MS)
        public abstract Builder executeEveryMs(long executeEveryMs);

        public abstract ImportAllRulesRequest build();
    }

}
