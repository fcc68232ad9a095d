/*
 * Runs the team-sync step of user provisioning. It finds the user's authentication service and
 * that service's team-sync record, builds a backend through the factory registered under the
 * config type, and syncs the user's memberships. If the service, the sync record or the factory is
 * missing, the call logs and returns without throwing.
 */
package org.zennoren.plugins.security.teams.sync;

import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.DBAuthServiceBackendService;
import org.zennoren.security.authservice.ProvisionerAction;
import org.zennoren.security.authservice.UserDetails;

/**
 * Runs the team sync of the user's authentication service after each login, with the backend
 * registered for the type of its team-sync config.
 */
public class TeamSyncProvisionerAction implements ProvisionerAction {
    private static final Logger LOG = LoggerFactory.getLogger(TeamSyncProvisionerAction.class);

    private final DBAuthServiceBackendService authServiceBackends;
    private final DBTeamSyncBackendsService teamSyncBackends;
    /**
     * Keyed by TeamSyncBackendConfig.type(), for example "okta" for OktaTeamSyncBackendConfig.
     */
    private final Map<String, TeamSyncBackend.Factory<? extends TeamSyncBackend>> factories;

    @Inject
    public TeamSyncProvisionerAction(DBAuthServiceBackendService authServiceBackends,
                                     DBTeamSyncBackendsService teamSyncBackends,
                                     Map<String, TeamSyncBackend.Factory<? extends TeamSyncBackend>> factories) {
        this.authServiceBackends = authServiceBackends;
        this.teamSyncBackends = teamSyncBackends;
        this.factories = factories;
    }

    @Override
    public void provision(UserDetails userDetails) {
        final AuthServiceBackendDTO authServiceBackend = authServiceBackends.get(userDetails.authServiceId()).orElse(null);
        // An unknown service id and a service with no sync record both end as null here, so the
        // single check below covers both.
        final TeamSyncBackendDTO teamSyncBackend = authServiceBackend == null ? null
                : teamSyncBackends.getForAuthService(authServiceBackend).orElse(null);
        if (teamSyncBackend == null) {
            LOG.debug("No team sync for authentication service <{}>", userDetails.authServiceId());
            return;
        }
        final TeamSyncBackend.Factory<? extends TeamSyncBackend> factory = factories.get(teamSyncBackend.config().type());
        // A stored type with no registered factory is logged as a warning and skipped, so
        // provisioning itself goes on.
        if (factory == null) {
            LOG.warn("Unknown team-sync backend type <{}>", teamSyncBackend.config().type());
            return;
        }
        // Creates a new backend on every call. An exception from syncForUser is not caught here
        // and reaches the caller of provision.
        factory.create(teamSyncBackend, authServiceBackend).syncForUser(userDetails);
    }
}
