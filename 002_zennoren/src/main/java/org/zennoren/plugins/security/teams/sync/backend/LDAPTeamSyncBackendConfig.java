/*
 * Team-sync settings for LDAP groups: the search base, a filter pattern, and the attributes read
 * as a team's unique ID and name. Jackson reads it through the Builder, whose create() fills in
 * defaults that incoming JSON can override. validate() adds one error per bad field to the
 * caller's ValidationResult. The concrete class is AutoValue_LDAPTeamSyncBackendConfig.
 */
package org.zennoren.plugins.security.teams.sync.backend;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import org.apache.commons.lang3.StringUtils;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendConfig;
import org.graylog2.plugin.rest.ValidationResult;

/**
 * Jackson deserializes through Builder.create() and its annotated setters, and "ldap" is this
 * type's name when TeamSyncBackendConfig is read polymorphically.
 */
@JsonDeserialize(builder = LDAPTeamSyncBackendConfig.Builder.class)
@JsonTypeName("ldap")
public abstract class LDAPTeamSyncBackendConfig implements TeamSyncBackendConfig {
    /**
     * These keys are shared by the accessors, the builder setters and the validation errors, so an
     * error is reported under the same key as the JSON field it refers to.
     */
    private static final String FIELD_GROUP_SEARCH_BASE = "group_search_base";
    private static final String FIELD_GROUP_SEARCH_PATTERN = "group_search_pattern";
    private static final String FIELD_TEAM_UNIQUE_ID_ATTRIBUTE = "team_unique_id_attribute";
    private static final String FIELD_TEAM_NAME_ATTRIBUTE = "team_name_attribute";

    @JsonProperty(FIELD_GROUP_SEARCH_BASE)
    public abstract String groupSearchBase();

    @JsonProperty(FIELD_GROUP_SEARCH_PATTERN)
    public abstract String groupSearchPattern();

    @JsonProperty(FIELD_TEAM_UNIQUE_ID_ATTRIBUTE)
    public abstract String teamUniqueIdAttribute();

    @JsonProperty(FIELD_TEAM_NAME_ATTRIBUTE)
    public abstract String teamNameAttribute();

    /**
     * Checks every field and collects all errors instead of stopping at the first. The pattern is
     * parsed only when it is non-blank, so a blank pattern gives a single "cannot be empty" error
     * and not a parse error as well. Any pattern that UnboundID's Filter.create rejects, for
     * example "(cn=" with no closing parenthesis, gives the parse error.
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

        if (StringUtils.isBlank(teamUniqueIdAttribute())) {
            result.addError(FIELD_TEAM_UNIQUE_ID_ATTRIBUTE, "Team unique ID attribute cannot be empty.");
        }

        if (StringUtils.isBlank(teamNameAttribute())) {
            result.addError(FIELD_TEAM_NAME_ATTRIBUTE, "Team name attribute cannot be empty.");
        }
    }
    public abstract Builder toBuilder();

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * Incoming JSON may contain email_attributes without failing; the value is dropped because
     * this config has no such field.
     */
    @JsonIgnoreProperties("email_attributes")
    public static abstract class Builder implements TeamSyncBackendConfig.Builder<Builder> {
        /**
         * Defaults: type "ldap", teamUniqueIdAttribute "entryUUID", teamNameAttribute "cn". The
         * search base and pattern have no default, so JSON without them fails in build().
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_LDAPTeamSyncBackendConfig.Builder()
                    .type("ldap")
                    .teamUniqueIdAttribute("entryUUID")
                    .teamNameAttribute("cn");
        }

        @JsonProperty(FIELD_GROUP_SEARCH_BASE)
        public abstract Builder groupSearchBase(String groupSearchBase);

        @JsonProperty(FIELD_GROUP_SEARCH_PATTERN)
        public abstract Builder groupSearchPattern(String groupSearchPattern);

        @JsonProperty(FIELD_TEAM_UNIQUE_ID_ATTRIBUTE)
        public abstract Builder teamUniqueIdAttribute(String teamUniqueIdAttribute);

        @JsonProperty(FIELD_TEAM_NAME_ATTRIBUTE)
        public abstract Builder teamNameAttribute(String teamNameAttribute);

        public abstract LDAPTeamSyncBackendConfig build();
    }
}
