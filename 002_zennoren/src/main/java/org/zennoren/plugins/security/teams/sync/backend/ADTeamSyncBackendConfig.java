/*
 * Holds the Active Directory team-sync settings: where to search for groups, which LDAP filter
 * selects them, and which attribute names a team. Jackson builds instances through the nested
 * Builder. The builder's creator pre-fills the type "active-directory" and the team name attribute
 * "cn", so JSON that leaves out team_name_attribute still yields "cn". validate() reports every
 * problem it finds into the caller's ValidationResult, keyed by the same JSON field names used for
 * serialization.
 */
package org.zennoren.plugins.security.teams.sync.backend;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import org.apache.commons.lang3.StringUtils;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendConfig;
import org.graylog2.plugin.rest.ValidationResult;

@JsonDeserialize(builder = ADTeamSyncBackendConfig.Builder.class)
@JsonTypeName("active-directory")
public abstract class ADTeamSyncBackendConfig implements TeamSyncBackendConfig {
    /**
     * These keys serve both as JSON property names and as field keys in validation errors, so
     * renaming one changes both.
     */
    private static final String FIELD_GROUP_SEARCH_BASE = "group_search_base";
    private static final String FIELD_GROUP_SEARCH_PATTERN = "group_search_pattern";
    private static final String FIELD_TEAM_NAME_ATTRIBUTE = "team_name_attribute";

    @JsonProperty(FIELD_GROUP_SEARCH_BASE)
    public abstract String groupSearchBase();

    @JsonProperty(FIELD_GROUP_SEARCH_PATTERN)
    public abstract String groupSearchPattern();

    @JsonProperty(FIELD_TEAM_NAME_ATTRIBUTE)
    public abstract String teamNameAttribute();

    /**
     * Errors are collected rather than thrown, so one call can report all three fields at once.
     */
    @Override
    public void validate(ValidationResult result) {
        if (StringUtils.isBlank(groupSearchBase())) {
            result.addError(FIELD_GROUP_SEARCH_BASE, "Group search base cannot be empty.");
        }
        if (StringUtils.isBlank(groupSearchPattern())) {
            result.addError(FIELD_GROUP_SEARCH_PATTERN, "Group search pattern cannot be empty.");
        } else {
            try {
                Filter.create(groupSearchPattern());
            } catch (LDAPException e) {
                result.addError(FIELD_GROUP_SEARCH_PATTERN, "Group search pattern cannot be parsed. It must be a valid LDAP filter.");
            }
        }
        if (StringUtils.isBlank(teamNameAttribute())) {
            result.addError(FIELD_TEAM_NAME_ATTRIBUTE, "Team name attribute cannot be empty.");
        }
    }

    public abstract Builder toBuilder();

    public static Builder builder() {
        return Builder.create();
    }

    public static abstract class Builder implements TeamSyncBackendConfig.Builder<Builder> {
        /**
         * As the JSON creator, this is the starting point for every deserialized config, so its
         * defaults apply whenever the JSON omits those fields.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_ADTeamSyncBackendConfig.Builder()
                    .type("active-directory")
                    .teamNameAttribute("cn");
        }

        @JsonProperty(FIELD_GROUP_SEARCH_BASE)
        public abstract Builder groupSearchBase(String groupSearchBase);

        @JsonProperty(FIELD_GROUP_SEARCH_PATTERN)
        public abstract Builder groupSearchPattern(String groupSearchPattern);

        @JsonProperty(FIELD_TEAM_NAME_ATTRIBUTE)
        public abstract Builder teamNameAttribute(String teamNameAttribute);

        public abstract ADTeamSyncBackendConfig build();
    }
}
