/*
 * Holds one parsed Sigma rule as an immutable AutoValue object, read from JSON through its
 * builder. Unknown JSON keys are ignored on both the class and the builder. The FIELD_* constants
 * name the JSON keys shared by each getter and its builder setter. Title, log source and detection
 * have no @Nullable, so AutoValue's build() rejects a rule that lacks any of them. The other
 * properties may be absent and stay null.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Resembles a sigma rule.
 */
@AutoValue
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = SigmaRule.Builder.class)
public abstract class SigmaRule {
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_LOG_SOURCE = "logsource";
    public static final String FIELD_DETECTION = "detection";
    public static final String FIELD_ID = "id";
    public static final String FIELD_RELATED = "related";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_AUTHOR = "author";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_REFERENCES = "references";
    public static final String FIELD_FALSE_POSITIVES = "falsepositives";
    public static final String FIELD_LEVEL = "level";
    public static final String FIELD_TAGS = "tags";
    public static final String FIELD_FIELDS = "fields";

    public enum Level {
        CRITICAL, HIGH, MEDIUM, LOW, INFORMATIONAL, UNKNOWN;

        @JsonValue
        public int toValue() {
            // Example: HIGH.toValue() returns 1, not the name "HIGH".
            return ordinal();
        }
    }

    /**
     * Serialized by constant name, the Jackson default. SigmaRuleListItem shows it in lower case,
     * so EXPERIMENTAL becomes "experimental".
     */
    public enum Status {
        STABLE, TEST, EXPERIMENTAL, DEPRECATED, UNSUPPORTED
    }

    @JsonProperty(FIELD_TITLE)
    public abstract String title();

    @JsonProperty(FIELD_LOG_SOURCE)
    public abstract LogSource logSource();

    /**
     * SigmaQueryBuilder turns the detection into a query string. SigmaFieldMapper rewrites its
     * conditions before that happens.
     */
    @JsonProperty(FIELD_DETECTION)
    public abstract Detection detection();

    @JsonProperty(FIELD_ID)
    @Nullable
    public abstract String id();

    @JsonProperty(FIELD_RELATED)
    @Nullable
    public abstract List<RelatedRule> relatedRules();

    @JsonProperty(FIELD_STATUS)
    @Nullable
    public abstract Status status();

    /**
     * When this is null, SigmaEventDefinitionDtoFactory uses its default description.
     */
    @JsonProperty(FIELD_DESCRIPTION)
    @Nullable
    public abstract String description();

    @JsonProperty(FIELD_AUTHOR)
    @Nullable
    public abstract String author();

    @JsonProperty(FIELD_DATE)
    @Nullable
    public abstract DateTime date();

    @JsonProperty(FIELD_REFERENCES)
    @Nullable
    public abstract List<String> references();

    @JsonProperty(FIELD_FALSE_POSITIVES)
    @Nullable
    public abstract List<String> falsePositives();

    /**
     * When this is null, the event definition gets priority 2 and the rule list shows an empty
     * level string.
     */
    @JsonProperty(FIELD_LEVEL)
    @Nullable
    public abstract Level level();

    @JsonProperty(FIELD_TAGS)
    @Nullable
    public abstract List<String> tags();

    @JsonProperty(FIELD_FIELDS)
    @Nullable
    public abstract List<String> fields();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    /**
     * Jackson uses this builder as the deserialization target, so unknown keys must also be
     * ignored here. Each setter carries the same JSON key as its getter.
     */
    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        @JsonProperty(FIELD_TITLE)
        public abstract Builder title(String title);

        @JsonProperty(FIELD_LOG_SOURCE)
        public abstract Builder logSource(LogSource logSource);

        @JsonProperty(FIELD_DETECTION)
        public abstract Builder detection(Detection detection);

        @JsonProperty(FIELD_ID)
        public abstract Builder id(String id);

        @JsonProperty(FIELD_RELATED)
        public abstract Builder relatedRules(List<RelatedRule> relatedRules);

        @JsonProperty(FIELD_STATUS)
        public abstract Builder status(Status status);

        @JsonProperty(FIELD_DESCRIPTION)
        public abstract Builder description(String description);

        @JsonProperty(FIELD_AUTHOR)
        public abstract Builder author(String author);

        @JsonProperty(FIELD_DATE)
        public abstract Builder date(DateTime date);

        @JsonProperty(FIELD_REFERENCES)
        public abstract Builder references(List<String> references);

        @JsonProperty(FIELD_FALSE_POSITIVES)
        public abstract Builder falsePositives(List<String> falsePositives);

        @JsonProperty(FIELD_LEVEL)
        public abstract Builder level(Level level);

        @JsonProperty(FIELD_TAGS)
        public abstract Builder tags(List<String> tags);

        @JsonProperty(FIELD_FIELDS)
        public abstract Builder fields(List<String> fields);

        public abstract SigmaRule build();

        @JsonCreator
        public static Builder create() {
            return new AutoValue_SigmaRule.Builder();
        }
    }
}
