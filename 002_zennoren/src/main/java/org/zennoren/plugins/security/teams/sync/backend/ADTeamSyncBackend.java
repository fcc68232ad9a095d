/*
 * Builds an Active Directory team-sync backend by merging two configurations into one LDAP search
 * setup: user lookup settings come from the linked authentication service and group lookup
 * settings come from the team-sync config. The merged search config is built once in the
 * constructor and handed to the LDAP base class through searchConfig(). Normal syncs connect with
 * the authentication service's connector settings as stored. Test runs rebuild those settings so
 * that a password marked keep-value is replaced with the one saved on an existing backend.
 */
package org.zennoren.plugins.security.teams.sync.backend;

import com.google.common.collect.ImmutableList;
import com.google.inject.assistedinject.Assisted;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackend;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendDTO;
import org.zennoren.plugins.security.teams.sync.ldap.EnterpriseUnboundLDAPConfig;
import org.zennoren.plugins.security.teams.sync.ldap.EnterpriseUnboundLDAPConnector;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.backend.ADAuthServiceBackendConfig;
import org.zennoren.security.authservice.ldap.LDAPConnectorConfig;

/**
 * Both configs are cast to their Active Directory types, so pairing this backend with any other
 * config type fails in the constructor with a ClassCastException.
 */
public class ADTeamSyncBackend extends AbstractLDAPTeamSyncBackend {
    private final AuthServiceBackendDTO authServiceBackend;
    private final ADAuthServiceBackendConfig authServiceBackendConfig;
    private final EnterpriseUnboundLDAPConfig searchConfig;

    public interface Factory extends TeamSyncBackend.Factory<ADTeamSyncBackend> {

        @Override
        ADTeamSyncBackend create(TeamSyncBackendDTO teamSyncBackend, AuthServiceBackendDTO authServiceBackend);
    }

    @Inject
    public ADTeamSyncBackend(@Assisted TeamSyncBackendDTO teamSyncBackend,
                             @Assisted AuthServiceBackendDTO authServiceBackend,
                             TeamsService teamsService,
                             EnterpriseUnboundLDAPConnector ldapConnector) {
        super(authServiceBackend, teamSyncBackend, teamsService, ldapConnector);
        this.authServiceBackend = authServiceBackend;
        this.authServiceBackendConfig = (ADAuthServiceBackendConfig) authServiceBackend.config();

        final ADTeamSyncBackendConfig teamSyncBackendConfig = (ADTeamSyncBackendConfig) teamSyncBackend.config();

        // Unique IDs for users and groups are both read from objectGUID, and the only email
        // attribute used is mail. Nested groups are resolved through matching rules in chain, so a
        // user in a group inside group X also counts as a member of X.
        this.searchConfig = EnterpriseUnboundLDAPConfig.builder()
                // Use the user search base and pattern from the auth service
                .userSearchBase(this.authServiceBackendConfig.userSearchBase())
                .userSearchPattern(this.authServiceBackendConfig.userSearchPattern())
                .userUniqueIdAttribute("objectGUID")
                .userNameAttribute(this.authServiceBackendConfig.userNameAttribute())
                .userFullNameAttribute(this.authServiceBackendConfig.userFullNameAttribute())
                .emailAttributes(ImmutableList.of("mail"))
                // Use the group search base and pattern from the team sync backend
                .groupSearchBase(teamSyncBackendConfig.groupSearchBase())
                .groupSearchPattern(teamSyncBackendConfig.groupSearchPattern())
                .groupUniqueIdAttribute("objectGUID")
                .groupNameAttribute(teamSyncBackendConfig.teamNameAttribute())
                .resolveNestedGroups(true)
                .supportsMatchingRuleInChain(true)
                .build();
    }

    @Override
    protected EnterpriseUnboundLDAPConfig searchConfig() {
        return this.searchConfig;
    }

    @Override
    protected LDAPConnectorConfig getLDAPConnectorConfig() {
        return this.authServiceBackendConfig.getLDAPConnectorConfig();
    }

    /**
     * Used only by test(); normal syncs go through getLDAPConnectorConfig() and never merge in a
     * stored password.
     */
    @Override
    protected LDAPConnectorConfig getTestLDAPConnectorConfig(@Nullable AuthServiceBackendDTO existingAuthServiceBackend) {
        return buildAuthServiceConfig(existingAuthServiceBackend).getLDAPConnectorConfig();
    }

    /**
     * Starts from this backend's own auth config, not from the existing one, and copies only the
     * system user password across. If the password is not keep-value, or there is no existing
     * backend, the config is returned unchanged, keep-value marker included.
     */
    private ADAuthServiceBackendConfig buildAuthServiceConfig(@Nullable AuthServiceBackendDTO existingAuthServiceBackend) {
        ADAuthServiceBackendConfig authServiceBackendConfig = (ADAuthServiceBackendConfig) authServiceBackend.config();
        final ADAuthServiceBackendConfig.Builder newBuilder = authServiceBackendConfig.toBuilder();
        if (authServiceBackendConfig.systemUserPassword().isKeepValue() && existingAuthServiceBackend != null) {
            final ADAuthServiceBackendConfig existingConfig = (ADAuthServiceBackendConfig) existingAuthServiceBackend.config();
            newBuilder.systemUserPassword(existingConfig.systemUserPassword());
        }
        return newBuilder.build();
    }
}
