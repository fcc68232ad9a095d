/*
 * Holds one stored rule as an immutable value and provides the builder that assembles it. The
 * nested Builder collects values through chained setters and rejects null at once for the required
 * reference properties. It records in the bit field set$0 which of the three primitive properties
 * have been given, and build() checks both kinds before calling the private constructor.
 * toBuilder() copies an instance back into a Builder so callers can change a few properties and
 * build a new value. equals, hashCode and toString all read the same eleven fields.
 */
package org.zennoren.plugins.securityapp.sigma.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;

import org.zennoren.plugins.securityapp.sigma.SigmaRule;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * Instances come only from Builder.build(), since the constructor is private; id,
 * eventDefinitionId and lastRun are the only fields that may be null.
 */
final class AutoValue_SigmaRuleDto extends SigmaRuleDto {
    private final @Nullable String id;
    private final DateTime createdAt;
    private final DateTime updatedAt;
    private final SigmaRule parsedRule;
    private final String ruleSource;
    private final boolean enabled;
    private final ImmutableSet<String> streams;
    private final long searchWithinMs;
    private final long executeEveryMs;
    private final @Nullable String eventDefinitionId;
    private final @Nullable DateTime lastRun;

    /**
     * Stores the arguments as given without checks; build() is the only caller and has already
     * made sure every non-nullable reference is present.
     */
    private AutoValue_SigmaRuleDto(
        @Nullable String id,
        DateTime createdAt,
        DateTime updatedAt,
        SigmaRule parsedRule,
        String ruleSource,
        boolean enabled,
        ImmutableSet<String> streams,
        long searchWithinMs,
        long executeEveryMs,
        @Nullable String eventDefinitionId,
        @Nullable DateTime lastRun) {
        this.id = id;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.parsedRule = parsedRule;
        this.ruleSource = ruleSource;
        this.enabled = enabled;
        this.streams = streams;
        this.searchWithinMs = searchWithinMs;
        this.executeEveryMs = executeEveryMs;
        this.eventDefinitionId = eventDefinitionId;
        this.lastRun = lastRun;
    }

    /**
     * The JSON names on these accessors come from the constants in SigmaRuleDto, so serialized
     * field names match the ones DBSigmaRuleService queries and updates.
     */
    @JsonProperty(SigmaRuleDto.ID)
    @Override
    public @Nullable @Id @ObjectId String id() {
        return id;
    }

    @JsonProperty(SigmaRuleDto.CREATED_AT)
    @Override
    public DateTime createdAt() {
        return createdAt;
    }

    @JsonProperty(SigmaRuleDto.UPDATED_AT)
    @Override
    public DateTime updatedAt() {
        return updatedAt;
    }

    @JsonProperty(SigmaRuleDto.PARSED_RULE)
    @Override
    public SigmaRule parsedRule() {
        return parsedRule;
    }

    @JsonProperty(SigmaRuleDto.RULE_SOURCE)
    @Override
    public String ruleSource() {
        return ruleSource;
    }

    @JsonProperty(SigmaRuleDto.ENABLED)
    @Override
    public boolean enabled() {
        return enabled;
    }

    @JsonProperty(SigmaRuleDto.FIELD_STREAMS)
    @Override
    public ImmutableSet<String> streams() {
        return streams;
    }

    @JsonProperty(SigmaRuleDto.FIELD_SEARCH_WITHIN_MS)
    @Override
    public long searchWithinMs() {
        return searchWithinMs;
    }

    @JsonProperty(SigmaRuleDto.FIELD_EXECUTE_EVERY_MS)
    @Override
    public long executeEveryMs() {
        return executeEveryMs;
    }

    @JsonProperty(SigmaRuleDto.EVENT_DEFINITION_ID)
    @Override
    public @Nullable @ObjectId String eventDefinitionId() {
        return eventDefinitionId;
    }

    @JsonProperty(SigmaRuleDto.LAST_RUN)
    @Override
    public @Nullable DateTime lastRun() {
        return lastRun;
    }

    @Override
    public String toString() {
        // Prints every field, including the full ruleSource text, so the output grows with the
        // size of the rule's source.
        return "SigmaRuleDto{"
            + "id=" + id + ", "
            + "createdAt=" + createdAt + ", "
            + "updatedAt=" + updatedAt + ", "
            + "parsedRule=" + parsedRule + ", "
            + "ruleSource=" + ruleSource + ", "
            + "enabled=" + enabled + ", "
            + "streams=" + streams + ", "
            + "searchWithinMs=" + searchWithinMs + ", "
            + "executeEveryMs=" + executeEveryMs + ", "
            + "eventDefinitionId=" + eventDefinitionId + ", "
            + "lastRun=" + lastRun
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any SigmaRuleDto, not only this class, and reads the other side through its
        // accessors; the three nullable fields are compared null-safely, while the rest rely on
        // build() having rejected null.
        if (o instanceof SigmaRuleDto) {
            SigmaRuleDto that = (SigmaRuleDto) o;
            return (this.id == null ? that.id() == null : this.id.equals(that.id()))
                 && this.createdAt.equals(that.createdAt())
                 && this.updatedAt.equals(that.updatedAt())
                 && this.parsedRule.equals(that.parsedRule())
                 && this.ruleSource.equals(that.ruleSource())
                 && this.enabled == that.enabled()
                 && this.streams.equals(that.streams())
                 && this.searchWithinMs == that.searchWithinMs()
                 && this.executeEveryMs == that.executeEveryMs()
                 && (this.eventDefinitionId == null ? that.eventDefinitionId() == null : this.eventDefinitionId.equals(that.eventDefinitionId()))
                 && (this.lastRun == null ? that.lastRun() == null : this.lastRun.equals(that.lastRun()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each field in declaration order: multiply the running value by 1000003, then XOR
        // in the field's hash, using 0 for a null field. Starting from 1, the first step gives
        // 1000003 XOR id.hashCode(). Because equals uses the same fields, equal values always get
        // equal hashes.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (id == null) ? 0 : id.hashCode();
        h$ *= 1000003;
        h$ ^= createdAt.hashCode();
        h$ *= 1000003;
        h$ ^= updatedAt.hashCode();
        h$ *= 1000003;
        h$ ^= parsedRule.hashCode();
        h$ *= 1000003;
        h$ ^= ruleSource.hashCode();
        h$ *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        h$ ^= enabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= streams.hashCode();
        h$ *= 1000003;
        // Folds the high 32 bits onto the low 32, giving the same result as Long.hashCode; for
        // example, 60000 has zero high bits and contributes 60000.
        h$ ^= (int) ((searchWithinMs >>> 32) ^ searchWithinMs);
        h$ *= 1000003;
        h$ ^= (int) ((executeEveryMs >>> 32) ^ executeEveryMs);
        h$ *= 1000003;
        h$ ^= (eventDefinitionId == null) ? 0 : eventDefinitionId.hashCode();
        h$ *= 1000003;
        h$ ^= (lastRun == null) ? 0 : lastRun.hashCode();
        return h$;
    }

    @Override
    public SigmaRuleDto.Builder toBuilder() {
        // Returns a new mutable Builder filled from this instance, which itself stays unchanged.
        return new AutoValue_SigmaRuleDto.Builder(this);
    }

    static final class Builder extends SigmaRuleDto.Builder {
        private @Nullable String id;
        private DateTime createdAt;
        private DateTime updatedAt;
        private SigmaRule parsedRule;
        private String ruleSource;
        private boolean enabled;
        private ImmutableSet<String> streams;
        private long searchWithinMs;
        private long executeEveryMs;
        private @Nullable String eventDefinitionId;
        private @Nullable DateTime lastRun;
        /**
         * Bit 0b1 marks enabled, 0b10 marks searchWithinMs and 0b100 marks executeEveryMs;
         * primitives cannot be null, so these bits are how build() knows they were given.
         */
        private byte set$0;

        Builder() {
        }

        /**
         * Copies every property from an existing value; a built value always had all three
         * primitives, so all three bits are set at once.
         */
        private Builder(SigmaRuleDto source) {
            this.id = source.id();
            this.createdAt = source.createdAt();
            this.updatedAt = source.updatedAt();
            this.parsedRule = source.parsedRule();
            this.ruleSource = source.ruleSource();
            this.enabled = source.enabled();
            this.streams = source.streams();
            this.searchWithinMs = source.searchWithinMs();
            this.executeEveryMs = source.executeEveryMs();
            this.eventDefinitionId = source.eventDefinitionId();
            this.lastRun = source.lastRun();
            set$0 = (byte) 0b111;
        }

        @Override
        public SigmaRuleDto.Builder id(String id) {
            // No null check here, because id is optional.
            this.id = id;
            return this;
        }

        @Override
        public SigmaRuleDto.Builder createdAt(DateTime createdAt) {
            if (createdAt == null) {
                throw new NullPointerException("Null createdAt");
            }
            this.createdAt = createdAt;
            return this;
        }

        @Override
        public SigmaRuleDto.Builder updatedAt(DateTime updatedAt) {
            if (updatedAt == null) {
                throw new NullPointerException("Null updatedAt");
            }
            this.updatedAt = updatedAt;
            return this;
        }

        @Override
        public SigmaRuleDto.Builder parsedRule(SigmaRule parsedRule) {
            if (parsedRule == null) {
                throw new NullPointerException("Null parsedRule");
            }
            this.parsedRule = parsedRule;
            return this;
        }

        @Override
        public SigmaRuleDto.Builder ruleSource(String ruleSource) {
            if (ruleSource == null) {
                throw new NullPointerException("Null ruleSource");
            }
            this.ruleSource = ruleSource;
            return this;
        }

        @Override
        public SigmaRuleDto.Builder enabled(boolean enabled) {
            this.enabled = enabled;
            // Marks enabled as given even when the value is false, which is what lets create()
            // supply a default.
            set$0 |= (byte) 0b1;
            return this;
        }

        @Override
        public SigmaRuleDto.Builder streams(Set<String> streams) {
            // Copies into an ImmutableSet so later changes to the caller's set do not reach the
            // built value; Guava's copyOf throws NullPointerException for a null set or a null
            // element.
            this.streams = ImmutableSet.copyOf(streams);
            return this;
        }

        @Override
        public SigmaRuleDto.Builder searchWithinMs(long searchWithinMs) {
            this.searchWithinMs = searchWithinMs;
            set$0 |= (byte) 0b10;
            return this;
        }

        @Override
        public SigmaRuleDto.Builder executeEveryMs(long executeEveryMs) {
            this.executeEveryMs = executeEveryMs;
            set$0 |= (byte) 0b100;
            return this;
        }

        @Override
        public SigmaRuleDto.Builder eventDefinitionId(@Nullable String eventDefinitionId) {
            this.eventDefinitionId = eventDefinitionId;
            return this;
        }

        @Override
        public SigmaRuleDto.Builder lastRun(@Nullable DateTime lastRun) {
            this.lastRun = lastRun;
            return this;
        }

        @Override
        public SigmaRuleDto build() {
            // Fails unless all three primitive bits are set and all five required references are
            // non-null. The message lists each missing name after a space. For example, a builder
            // from SigmaRuleDto.builder() has only enabled set, so building it untouched reports
            // "Missing required properties: createdAt updatedAt parsedRule ruleSource streams
            // searchWithinMs executeEveryMs".
            if (set$0 != 0b111
                    || createdAt == null
                    || updatedAt == null
                    || parsedRule == null
                    || ruleSource == null
                    || streams == null) {
                StringBuilder missing = new StringBuilder();
                if (createdAt == null) {
                    missing.append(" createdAt");
                }
                if (updatedAt == null) {
                    missing.append(" updatedAt");
                }
                if (parsedRule == null) {
                    missing.append(" parsedRule");
                }
                if (ruleSource == null) {
                    missing.append(" ruleSource");
                }
                if ((set$0 & 0b1) == 0) {
                    missing.append(" enabled");
                }
                if (streams == null) {
                    missing.append(" streams");
                }
                if ((set$0 & 0b10) == 0) {
                    missing.append(" searchWithinMs");
                }
                if ((set$0 & 0b100) == 0) {
                    missing.append(" executeEveryMs");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_SigmaRuleDto(
                this.id,
                this.createdAt,
                this.updatedAt,
                this.parsedRule,
                this.ruleSource,
                this.enabled,
                this.streams,
                this.searchWithinMs,
                this.executeEveryMs,
                this.eventDefinitionId,
                this.lastRun);
        }
    }

}
