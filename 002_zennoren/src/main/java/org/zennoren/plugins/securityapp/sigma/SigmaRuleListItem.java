/*
 * Turns a stored SigmaRuleDto into one row of the paginated rule list. fromDto builds the query
 * string from the rule's detection and writes status and level as lower-case text. It also
 * converts the millisecond schedule into a whole number with a SECONDS, MINUTES or HOURS unit.
 * fromDto returns the Builder, not a finished item, and never sets notifications. That property is
 * not nullable, so the caller must set notifications before build().
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableSet;

import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryBuilder;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryCreationException;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data object which holds all of the information for a single sigma rule that is necessary to display a row in the
 * paginated rule list.
 */
@AutoValue
public abstract class SigmaRuleListItem {
    private static final Logger LOG = LoggerFactory.getLogger(SigmaRuleListItem.class);
    /**
     * JSON keys for the schedule and query fields. The getters and the builder setters share them.
     */
    public static final String FIELD_SEARCH_WITHIN = "search_within";
    public static final String FIELD_EXECUTE_EVERY = "execute_every";
    public static final String FIELD_SEARCH_WITHIN_UNIT = "search_within_unit";
    public static final String FIELD_EXECUTE_EVERY_UNIT = "execute_every_unit";
    public static final String FIELD_QUERY = "query";

    @JsonProperty("id")
    @Nullable
    public abstract String id();

    @JsonProperty("title")
    public abstract String title();

    /**
     * Not nullable, so fromDto passes an empty string when the rule has no level.
     */
    @JsonProperty("level")
    public abstract String level();

    @JsonProperty("status")
    @Nullable
    public abstract String status();

    @Nullable
    @JsonProperty("last_run")
    public abstract DateTime lastRun();

    @JsonProperty("updated_at")
    public abstract DateTime updatedAt();

    @JsonProperty("enabled")
    public abstract boolean enabled();

    @JsonProperty("source")
    public abstract String ruleSource();

    @JsonProperty("streams")
    public abstract ImmutableSet<String> streams();

    @JsonProperty("notifications")
    public abstract ImmutableSet<String> notifications();

    /**
     * Counted in the unit named by searchWithinUnit, not in milliseconds.
     */
    @JsonProperty(FIELD_SEARCH_WITHIN)
    public abstract long searchWithin();

    @JsonProperty(FIELD_EXECUTE_EVERY)
    public abstract long executeEvery();

    @JsonProperty(FIELD_SEARCH_WITHIN_UNIT)
    public abstract String searchWithinUnit();

    @JsonProperty(FIELD_EXECUTE_EVERY_UNIT)
    public abstract String executeEveryUnit();

    @JsonProperty("event_definition_id")
    public abstract String eventDefinitionId();

    @JsonProperty(FIELD_QUERY)
    public abstract String query();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    /**
     * Reads status and level from the parsed rule. If the query string can't be built, it still
     * produces a row.
     */
    public static Builder fromDto(SigmaRuleDto dto) {
        final SigmaRule.Status status = dto.parsedRule().status();
        final SigmaRule.Level level = dto.parsedRule().level();
        // Stays empty if query creation fails, and only the error is logged.
        String query = "";
        try {
            query = SigmaQueryBuilder.createQueryString(dto.parsedRule().detection());
        } catch (SigmaQueryCreationException e) {
            LOG.error("Unable to create query string for existing Sigma rule {}. This is an illegal state.", dto.title());
        }

        Builder builder = SigmaRuleListItem.builder()
                .id(dto.id())
                .title(dto.title())
                .status(status != null ? status.toString().toLowerCase(Locale.ROOT) : "")
                .level(level != null ? level.toString().toLowerCase(Locale.ROOT) : "")
                .lastRun(dto.lastRun())
                .updatedAt(dto.updatedAt())
                .enabled(dto.enabled())
                .ruleSource(dto.ruleSource())
                .streams(dto.streams())
                .eventDefinitionId(dto.eventDefinitionId())
                .query(query);

        setDurationAndUnits(builder, dto);
        return builder;
    }

    private static void setDurationAndUnits(Builder builder, SigmaRuleDto dto) {
        // Integer division keeps only whole seconds, so 1500 ms becomes 1 second.
        long searchWithin = dto.searchWithinMs() / 1000;
        long executeEvery = dto.executeEveryMs() / 1000;

        // Values under 60 seconds stay in SECONDS. Otherwise the value is divided into minutes,
        // and from 60 minutes up into hours, with each division truncating. Example: 300000 ms is
        // 300 s, which gives 5 MINUTES. 5400000 ms is 5400 s, then 90 min, which gives 1 HOUR.
        if (searchWithin < 60) {
            builder.searchWithinUnit("SECONDS");
        } else {
            searchWithin /= 60;
            if (searchWithin < 60) {
                builder.searchWithinUnit("MINUTES");
            } else {
                searchWithin /= 60;
                builder.searchWithinUnit("HOURS");
            }
        }

        // Uses the same ladder on its own, so search window and interval can end up in different
        // units.
        if (executeEvery < 60) {
            builder.executeEveryUnit("SECONDS");
        } else {
            executeEvery /= 60;
            if (executeEvery < 60) {
                builder.executeEveryUnit("MINUTES");
            } else {
                executeEvery /= 60;
                builder.executeEveryUnit("HOURS");
            }
        }

        // Set after the divisions so each number matches the unit chosen above.
        builder.searchWithin(searchWithin)
               .executeEvery(executeEvery);
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_SigmaRuleListItem.Builder();
        }

        /**
         * The mongojack annotations map this id to the document's _id and store it as an ObjectId.
         */
        @Id
        @ObjectId
        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("title")
        public abstract Builder title(String title);

        @JsonProperty("level")
        public abstract Builder level(String level);

        @JsonProperty("status")
        public abstract Builder status(String status);

        @JsonProperty("updated_at")
        public abstract Builder updatedAt(DateTime updatedAt);

        @JsonProperty("source")
        public abstract Builder ruleSource(String ruleSource);

        @JsonProperty("enabled")
        public abstract Builder enabled(boolean enabled);

        @JsonProperty("streams")
        public abstract Builder streams(Set<String> streams);

        @JsonProperty("notifications")
        public abstract Builder notifications(Set<String> notifications);

        @JsonProperty(FIELD_SEARCH_WITHIN)
        public abstract Builder searchWithin(long searchWithin);

        @JsonProperty(FIELD_SEARCH_WITHIN_UNIT)
        public abstract Builder searchWithinUnit(String searchWithinUnit);

        @JsonProperty("last_run")
        public abstract Builder lastRun(DateTime lastRun);

        @JsonProperty(FIELD_EXECUTE_EVERY)
        public abstract Builder executeEvery(long executeEvery);

        @JsonProperty(FIELD_EXECUTE_EVERY_UNIT)
        public abstract Builder executeEveryUnit(String executeEveryUnit);

        @ObjectId
        @JsonProperty("event_definition_id")
        public abstract Builder eventDefinitionId(String eventDefinitionId);

        @JsonProperty(FIELD_QUERY)
        public abstract Builder query(String query);

        public abstract SigmaRuleListItem build();
    }
}
