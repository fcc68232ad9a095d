/*
 * Immutable value implementation of LDAPTeamSyncBackendConfig that holds five required strings,
 * exposes them through accessors carrying the JSON property names, and compares and hashes by
 * value. Instances are made only through the nested Builder. Each setter rejects null at once, and
 * build() checks that all five fields were set before calling the private constructor. toBuilder()
 * copies an existing instance back into a fresh Builder, so a caller can change one field and
 * rebuild while the original stays unchanged.
 */
package org.zennoren.plugins.security.teams.sync.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_LDAPTeamSyncBackendConfig extends LDAPTeamSyncBackendConfig {
    private final String type;
    private final String groupSearchBase;
    private final String groupSearchPattern;
    private final String teamUniqueIdAttribute;
    private final String teamNameAttribute;

    /**
     * Only build() calls this, and only after every argument is checked non-null, so each field is
     * never null and equals, hashCode and toString can use them without null checks.
     */
    private AutoValue_LDAPTeamSyncBackendConfig(String type, String groupSearchBase, String groupSearchPattern, String teamUniqueIdAttribute, String teamNameAttribute) {
        this.type = type;
        this.groupSearchBase = groupSearchBase;
        this.groupSearchPattern = groupSearchPattern;
        this.teamUniqueIdAttribute = teamUniqueIdAttribute;
        this.teamNameAttribute = teamNameAttribute;
    }

    @Override
    @JsonProperty("type")
    public String type() {
        return type;
    }

    @Override
    @JsonProperty("group_search_base")
    public String groupSearchBase() {
        return groupSearchBase;
    }

    @Override
    @JsonProperty("group_search_pattern")
    public String groupSearchPattern() {
        return groupSearchPattern;
    }

    @Override
    @JsonProperty("team_unique_id_attribute")
    public String teamUniqueIdAttribute() {
        return teamUniqueIdAttribute;
    }

    @Override
    @JsonProperty("team_name_attribute")
    public String teamNameAttribute() {
        return teamNameAttribute;
    }

    @Override
    public String toString() {
        return "LDAPTeamSyncBackendConfig{type=" + type + ", groupSearchBase=" + groupSearchBase
                + ", groupSearchPattern=" + groupSearchPattern + ", teamUniqueIdAttribute=" + teamUniqueIdAttribute
                + ", teamNameAttribute=" + teamNameAttribute + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Matches any LDAPTeamSyncBackendConfig through its accessors, not just this class, so
        // another subclass holding the same five values compares equal.
        if (o instanceof LDAPTeamSyncBackendConfig that) {
            return type.equals(that.type())
                    && groupSearchBase.equals(that.groupSearchBase())
                    && groupSearchPattern.equals(that.groupSearchPattern())
                    && teamUniqueIdAttribute.equals(that.teamUniqueIdAttribute())
                    && teamNameAttribute.equals(that.teamNameAttribute());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the fields in the same order equals compares them: for each field, multiply the
        // running value by 1000003 and then XOR in that field's hash. After the type step, h$ is
        // 1000003 ^ type.hashCode(), and each later field repeats the pattern.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= type.hashCode();
        h$ *= 1000003;
        h$ ^= groupSearchBase.hashCode();
        h$ *= 1000003;
        h$ ^= groupSearchPattern.hashCode();
        h$ *= 1000003;
        h$ ^= teamUniqueIdAttribute.hashCode();
        h$ *= 1000003;
        h$ ^= teamNameAttribute.hashCode();
        return h$;
    }

    @Override
    public LDAPTeamSyncBackendConfig.Builder toBuilder() {
        // Starts a Builder prefilled from this instance, so the caller only needs to set the
        // fields that change.
        return new AutoValue_LDAPTeamSyncBackendConfig.Builder(this);
    }

    /**
     * Mutable builder whose fields stay null until set, either by a setter or by the copying
     * constructor.
     */
    static final class Builder extends LDAPTeamSyncBackendConfig.Builder {
        private String type;
        private String groupSearchBase;
        private String groupSearchPattern;
        private String teamUniqueIdAttribute;
        private String teamNameAttribute;

        Builder() {
        }
        /**
         * Copies through the accessors, so any LDAPTeamSyncBackendConfig can seed the builder, not
         * just this class.
         */
        private Builder(LDAPTeamSyncBackendConfig source) {
            this.type = source.type();
            this.groupSearchBase = source.groupSearchBase();
            this.groupSearchPattern = source.groupSearchPattern();
            this.teamUniqueIdAttribute = source.teamUniqueIdAttribute();
            this.teamNameAttribute = source.teamNameAttribute();
        }

        @Override
        public LDAPTeamSyncBackendConfig.Builder type(String type) {
            // Rejecting null at the setter reports the bad argument where it was passed, not later
            // at build().
            if (type == null) {
                throw new NullPointerException("Null type");
            }
            this.type = type;
            return this;
        }

        @Override
        public LDAPTeamSyncBackendConfig.Builder groupSearchBase(String groupSearchBase) {
            if (groupSearchBase == null) {
                throw new NullPointerException("Null groupSearchBase");
            }
            this.groupSearchBase = groupSearchBase;
            return this;
        }

        @Override
        public LDAPTeamSyncBackendConfig.Builder groupSearchPattern(String groupSearchPattern) {
            if (groupSearchPattern == null) {
                throw new NullPointerException("Null groupSearchPattern");
            }
            this.groupSearchPattern = groupSearchPattern;
            return this;
        }

        @Override
        public LDAPTeamSyncBackendConfig.Builder teamUniqueIdAttribute(String teamUniqueIdAttribute) {
            if (teamUniqueIdAttribute == null) {
                throw new NullPointerException("Null teamUniqueIdAttribute");
            }
            this.teamUniqueIdAttribute = teamUniqueIdAttribute;
            return this;
        }

        @Override
        public LDAPTeamSyncBackendConfig.Builder teamNameAttribute(String teamNameAttribute) {
            if (teamNameAttribute == null) {
                throw new NullPointerException("Null teamNameAttribute");
            }
            this.teamNameAttribute = teamNameAttribute;
            return this;
        }

        @Override
        public LDAPTeamSyncBackendConfig build() {
            // Fast path: all five are set, so the value can be built without collecting error
            // details.
            if (type != null && groupSearchBase != null && groupSearchPattern != null
                    && teamUniqueIdAttribute != null && teamNameAttribute != null) {
                return new AutoValue_LDAPTeamSyncBackendConfig(type, groupSearchBase, groupSearchPattern,
                        teamUniqueIdAttribute, teamNameAttribute);
            }
            // Appends each unset property name with a leading space. For example,
            // LDAPTeamSyncBackendConfig.Builder.create() fills in type and both attribute names,
            // so building from it alone throws "Missing required properties: groupSearchBase
            // groupSearchPattern".
            StringBuilder missing = new StringBuilder();
            if (type == null) {
                missing.append(" type");
            }
            if (groupSearchBase == null) {
                missing.append(" groupSearchBase");
            }
            if (groupSearchPattern == null) {
                missing.append(" groupSearchPattern");
            }
            if (teamUniqueIdAttribute == null) {
                missing.append(" teamUniqueIdAttribute");
            }
            if (teamNameAttribute == null) {
                missing.append(" teamNameAttribute");
            }
            throw new IllegalStateException("Missing required properties:" + missing);
        }
    }
}
