/*
 * Describes one stored rule as an immutable value whose properties map to the document field names
 * declared below, which DBSigmaRuleService also uses in its queries. Jackson builds instances
 * through Builder: it calls the @JsonCreator method create(), then the setter matching each JSON
 * key, then build(), which rejects input that lacks a required property. toBuilder() gives a
 * prefilled builder for making a changed copy.
 */
package org.zennoren.plugins.securityapp.sigma.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;

import org.zennoren.plugins.securityapp.sigma.SigmaRule;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = SigmaRuleDto.Builder.class)
public abstract class SigmaRuleDto {

    // MongoDB field names

    public static final String ID = "id";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String PARSED_RULE = "parsed_rule";
    public static final String RULE_SOURCE = "source";
    public static final String ENABLED = "enabled";
    public static final String FIELD_STREAMS = "streams";
    public static final String FIELD_SEARCH_WITHIN_MS = "search_within_ms";
    public static final String FIELD_EXECUTE_EVERY_MS = "execute_every_ms";
    public static final String EVENT_DEFINITION_ID = "event_definition_id";
    public static final String LAST_RUN = "last_run";

    /**
     * Mapped to the document's _id, which mongojack stores as a BSON ObjectId and exposes here as
     * its hex string.
     */
    @Id
    @ObjectId
    @Nullable
    @JsonProperty(ID)
    public abstract String id();

    @JsonProperty(CREATED_AT)
    public abstract DateTime createdAt();

    @JsonProperty(UPDATED_AT)
    public abstract DateTime updatedAt();

    @JsonProperty(PARSED_RULE)
    public abstract SigmaRule parsedRule();

    @JsonProperty(RULE_SOURCE)
    public abstract String ruleSource();

    @JsonProperty(ENABLED)
    public abstract boolean enabled();

    /**
     * Stream ids; DBSigmaRuleService matches rules by single ids in this array and pulls ids out
     * of it.
     */
    @JsonProperty(FIELD_STREAMS)
    public abstract ImmutableSet<String> streams();

    @JsonProperty(FIELD_SEARCH_WITHIN_MS)
    public abstract long searchWithinMs();

    @JsonProperty(FIELD_EXECUTE_EVERY_MS)
    public abstract long executeEveryMs();

    @Nullable
    @ObjectId
    @JsonProperty(EVENT_DEFINITION_ID)
    public abstract String eventDefinitionId();

    @Nullable
    @JsonProperty(LAST_RUN)
    public abstract DateTime lastRun();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        @JsonCreator
        public static Builder create() {
            // Presetting enabled to false marks that primitive as given, so a document without an
            // "enabled" key still builds as a disabled rule; searchWithinMs and executeEveryMs
            // have no such default and must be present.
            return new AutoValue_SigmaRuleDto.Builder()
                    .enabled(false);
        }

        @Id
        @ObjectId
        @JsonProperty(ID)
        public abstract Builder id(String id);

        @JsonProperty(CREATED_AT)
        public abstract Builder createdAt(DateTime createdAt);

        @JsonProperty(UPDATED_AT)
        public abstract Builder updatedAt(DateTime updatedAt);

        @JsonProperty(PARSED_RULE)
        public abstract Builder parsedRule(SigmaRule parsedRule);

        @JsonProperty(RULE_SOURCE)
        public abstract Builder ruleSource(String ruleSource);

        @JsonProperty(ENABLED)
        public abstract Builder enabled(boolean enabled);

        @JsonProperty(FIELD_STREAMS)
        public abstract Builder streams(Set<String> streams);

        @JsonProperty(FIELD_SEARCH_WITHIN_MS)
        public abstract Builder searchWithinMs(long searchWithinMs);

        @JsonProperty(FIELD_EXECUTE_EVERY_MS)
        public abstract Builder executeEveryMs(long executeEveryMs);

        /**
         * Applies the same ObjectId mapping as the accessor when the field is read back from a
         * document.
         */
        @ObjectId
        @JsonProperty(EVENT_DEFINITION_ID)
        public abstract Builder eventDefinitionId(@Nullable String eventDefinitionId);

        @JsonProperty(LAST_RUN)
        public abstract Builder lastRun(DateTime lastRun);

        public abstract SigmaRuleDto build();
    }

    public abstract Builder toBuilder();

    public String title() {
        // build() requires parsedRule, so on a built instance this never dereferences null.
        return parsedRule().title();
    }

}
