/*
 * Team-sync backend that reads groups from an LDAP directory. In the constructor it merges the
 * user search settings of the linked LDAP authentication service with the group settings of its
 * own team-sync config into a single EnterpriseUnboundLDAPConfig. The parent
 * AbstractLDAPTeamSyncBackend then uses that search config and the connector config for the actual
 * work. For test runs, the connector config is rebuilt so that a password marked "keep" is
 * replaced by the stored one.
 */
package org.zennoren.plugins.security.teams.sync.backend;

import com.google.inject.assistedinject.Assisted;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackend;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendDTO;
import org.zennoren.plugins.security.teams.sync.ldap.EnterpriseUnboundLDAPConfig;
import org.zennoren.plugins.security.teams.sync.ldap.EnterpriseUnboundLDAPConnector;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.backend.LDAPAuthServiceBackendConfig;
import org.zennoren.security.authservice.ldap.LDAPConnectorConfig;

public class LDAPTeamSyncBackend extends AbstractLDAPTeamSyncBackend {
    private final LDAPAuthServiceBackendConfig authServiceBackendConfig;
    private final EnterpriseUnboundLDAPConfig searchConfig;

    /**
     * Assisted-inject factory: the caller supplies both DTOs, and Guice injects the teams service
     * and the LDAP connector.
     */
    public interface Factory extends TeamSyncBackend.Factory<LDAPTeamSyncBackend> {
        @Override
        LDAPTeamSyncBackend create(TeamSyncBackendDTO teamSyncBackend, AuthServiceBackendDTO authServiceBackend);
    }

    @Inject
    public LDAPTeamSyncBackend(@Assisted TeamSyncBackendDTO teamSyncBackend,
                               @Assisted AuthServiceBackendDTO authServiceBackend,
                               TeamsService teamsService,
                               EnterpriseUnboundLDAPConnector ldapConnector) {

        super(authServiceBackend, teamSyncBackend, teamsService, ldapConnector);

        // Both casts throw ClassCastException if the DTOs carry configs of another type, so this
        // backend must be paired with an LDAP authentication service and an LDAP team-sync config.
        this.authServiceBackendConfig = (LDAPAuthServiceBackendConfig) authServiceBackend.config();

        final LDAPTeamSyncBackendConfig teamSyncBackendConfig = (LDAPTeamSyncBackendConfig) teamSyncBackend.config();

        // Built once and reused for every search. The team-sync fields teamUniqueIdAttribute and
        // teamNameAttribute become the group unique-ID and group name attributes. Nested-group
        // resolution and matching-rule-in-chain support are fixed here, not read from either
        // config.
        this.searchConfig = EnterpriseUnboundLDAPConfig.builder()
                // User
                .userSearchBase(authServiceBackendConfig.userSearchBase())
                .userSearchPattern(authServiceBackendConfig.userSearchPattern())
                .userUniqueIdAttribute(authServiceBackendConfig.userUniqueIdAttribute())
                .userNameAttribute(authServiceBackendConfig.userNameAttribute())
                .userFullNameAttribute(authServiceBackendConfig.userFullNameAttribute())
                .emailAttributes(authServiceBackendConfig.emailAttributes())
                // Group
                .groupSearchBase(teamSyncBackendConfig.groupSearchBase())
                .groupSearchPattern(teamSyncBackendConfig.groupSearchPattern())
                .groupUniqueIdAttribute(teamSyncBackendConfig.teamUniqueIdAttribute())
                .groupNameAttribute(teamSyncBackendConfig.teamNameAttribute())
                .resolveNestedGroups(true)
                .supportsMatchingRuleInChain(false)
                .build();
    }

    @Override
    protected EnterpriseUnboundLDAPConfig searchConfig() {
        return searchConfig;
    }

    @Override
    protected LDAPConnectorConfig getLDAPConnectorConfig() {
        return authServiceBackendConfig.getLDAPConnectorConfig();
    }

    /**
     * Unlike getLDAPConnectorConfig, this goes through buildAuthServiceConfig, so a "keep"
     * password marker can be resolved from the stored backend before connecting.
     */
    @Override
    protected LDAPConnectorConfig getTestLDAPConnectorConfig(@Nullable AuthServiceBackendDTO existingAuthServiceBackend) {
        return buildAuthServiceConfig(existingAuthServiceBackend).getLDAPConnectorConfig();
    }

    /**
     * Copies the current auth config. If its system user password is marked "keep" and a stored
     * backend is given, the stored password is used instead. When existingAuthServiceBackend is
     * null, the marker is left as is. The stored backend's config is cast to
     * LDAPAuthServiceBackendConfig as well.
     */
    private LDAPAuthServiceBackendConfig buildAuthServiceConfig(@Nullable AuthServiceBackendDTO existingAuthServiceBackend) {
        final LDAPAuthServiceBackendConfig.Builder newBuilder = authServiceBackendConfig.toBuilder();
        if (authServiceBackendConfig.systemUserPassword().isKeepValue() && existingAuthServiceBackend != null) {
            final LDAPAuthServiceBackendConfig existingConfig = (LDAPAuthServiceBackendConfig) existingAuthServiceBackend.config();
            newBuilder.systemUserPassword(existingConfig.systemUserPassword());
        }
        return newBuilder.build();
    }
}
