/*
 * Shared LDAP logic for team-sync backends. Each operation opens its own LDAP connection through
 * the connector and closes it with try-with-resources. Subclasses supply three things: the search
 * config, the connector config for normal syncs, and the connector config for test runs. A
 * per-user sync first refreshes the full group list, then looks up the user's groups and passes
 * them to the shared group-to-team logic.
 */
package org.zennoren.plugins.security.teams.sync.backend;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.unboundid.ldap.sdk.LDAPConnection;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nullable;

import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.security.teams.sync.RemoteGroup;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendDTO;
import org.zennoren.plugins.security.teams.sync.ldap.EnterpriseUnboundLDAPConfig;
import org.zennoren.plugins.security.teams.sync.ldap.EnterpriseUnboundLDAPConnector;
import org.zennoren.plugins.security.teams.sync.ldap.LDAPGroup;
import org.zennoren.plugins.security.teams.sync.test.TeamSyncBackendTestResult;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.ProvisionException;
import org.zennoren.security.authservice.UserDetails;
import org.zennoren.security.authservice.ldap.LDAPConnectorConfig;
import org.zennoren.security.authservice.ldap.LDAPUser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLDAPTeamSyncBackend extends AbstractTeamSyncBackend {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractLDAPTeamSyncBackend.class);

    private final EnterpriseUnboundLDAPConnector ldapConnector;

    public AbstractLDAPTeamSyncBackend(AuthServiceBackendDTO authServiceBackend,
                                       TeamSyncBackendDTO teamSyncBackend,
                                       TeamsService teamsService,
                                       EnterpriseUnboundLDAPConnector ldapConnector) {
        super(authServiceBackend, teamSyncBackend, teamsService);
        this.ldapConnector = ldapConnector;
    }

    protected abstract EnterpriseUnboundLDAPConfig searchConfig();

    protected abstract LDAPConnectorConfig getLDAPConnectorConfig();

    protected abstract LDAPConnectorConfig getTestLDAPConnectorConfig(@Nullable AuthServiceBackendDTO existingAuthServiceBackend);

    /**
     * Any exception, including a failed connect, is turned into a failure result carrying its
     * message, so callers get a result object instead of an exception. On success the message
     * gives the count, e.g. "Found 3 group(s)", and the groups are listed under the "groups" key.
     */
    @Override
    public TeamSyncBackendTestResult test(@Nullable TeamSyncBackendDTO existingTeamSyncBackend,
                                          @Nullable AuthServiceBackendDTO existingAuthServiceBackend) {
        LDAPConnectorConfig ldapConnectorConfig = getTestLDAPConnectorConfig(existingAuthServiceBackend);
        try (final LDAPConnection connection = ldapConnector.connect(ldapConnectorConfig)) {
            final ImmutableSet<LDAPGroup> allGroups = ldapConnector.findAllGroups(connection, searchConfig());
            LOG.debug("Found {} groups", allGroups.size());
            return TeamSyncBackendTestResult.createSuccess("Found " + allGroups.size() + " group(s)",
                    ImmutableMap.of("groups", allGroups.stream()
                            .map(LDAPGroup::toGroupTestResponse)
                            .collect(ImmutableList.toImmutableList()))
            );
        } catch (Exception e) {
            return TeamSyncBackendTestResult.createFailure("Couldn't test team-sync backend to retrieve groups",
                    Collections.singletonList(e.getMessage()));
        }
    }

    /**
     * Opens a fresh connection on every call and closes it once the group set has been returned.
     */
    @Override
    protected Set<? extends RemoteGroup> fetchRemoteGroups() throws Exception {
        try (final LDAPConnection connection = ldapConnector.connect(getLDAPConnectorConfig())) {
            return ldapConnector.findAllGroups(connection, searchConfig());
        }
    }

    /**
     * The user is looked up by the base64 auth-service UID; if no entry matches, a
     * ProvisionException is thrown before any group sync happens.
     */
    @Override
    public void syncForUser(UserDetails userDetails) {
        try (final LDAPConnection connection = ldapConnector.connect(getLDAPConnectorConfig())) {
            final LDAPUser user = ldapConnector.findUserByUniqueId(connection, searchConfig(),
                            userDetails.base64AuthServiceUid())
                    .orElseThrow(() -> new ProvisionException("Couldn't find user <" + userDetails.base64AuthServiceUid() + "> in LDAP"));
            LOG.debug("Found user for unique ID <{}>: {}", userDetails.base64AuthServiceUid(), user);

            // Bring the list of all groups in this backend up to date first
            syncGroups();

            // Fetch all groups to which this user is assigned
            final ImmutableSet<LDAPGroup> groupsForUser = ldapConnector.findGroupsForUser(
                    connection,
                    searchConfig(),
                    user,
                    this::isGroupIncluded
            );
            LOG.debug("Found {} groups", groupsForUser.size());
            syncGroupsForUser(userDetails, groupsForUser);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
