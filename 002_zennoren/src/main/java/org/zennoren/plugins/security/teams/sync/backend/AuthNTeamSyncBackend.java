/*
 * Team-sync backend that takes group names from the user's authentication result instead of
 * querying a directory. Each sync wraps the group names in remote-group objects and passes them
 * straight to the shared per-user sync logic. The backend has nothing to query, so its test and
 * group-fetch operations always throw NotImplementedException.
 */
package org.zennoren.plugins.security.teams.sync.backend;

import com.google.inject.assistedinject.Assisted;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.commons.lang3.NotImplementedException;
import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.security.teams.sync.RemoteGroup;
import org.zennoren.plugins.security.teams.sync.SimpleRemoteGroup;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackend;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendDTO;
import org.zennoren.plugins.security.teams.sync.test.TeamSyncBackendTestResult;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.ProvisionException;
import org.zennoren.security.authservice.UserDetails;

public class AuthNTeamSyncBackend extends AbstractTeamSyncBackend {
    public static final String CLOUD_TYPE_NAME = "okta";
    public static final String TYPE_NAME = "oidc";

    public interface Factory extends TeamSyncBackend.Factory<AuthNTeamSyncBackend> {
        @Override
        AuthNTeamSyncBackend create(TeamSyncBackendDTO teamSyncBackend, AuthServiceBackendDTO authServiceBackend);
    }

    @Inject
    protected AuthNTeamSyncBackend(@Assisted AuthServiceBackendDTO authServiceBackendDTO,
                                   @Assisted TeamSyncBackendDTO teamSyncBackendDto,
                                   TeamsService teamsService) {
        super(authServiceBackendDTO, teamSyncBackendDto, teamsService);
    }

    /**
     * Unlike the LDAP backends, this does not refresh the full group list first. Only the groups
     * reported for this user are synced.
     */
    @Override
    public void syncForUser(UserDetails userDetails) {
        final Set<SimpleRemoteGroup> groups = userDetails.groupsFromAuthN().stream()
                .map(SimpleRemoteGroup::new)
                .collect(Collectors.toSet());
        try {
            syncGroupsForUser(userDetails, groups);
        } catch (ProvisionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public TeamSyncBackendTestResult test(@Nullable TeamSyncBackendDTO existingTeamSyncBackend,
                                          @Nullable AuthServiceBackendDTO existingAuthServiceBackend) {
        throw new NotImplementedException("This backend does not support a test operation");
    }

    @Override
    protected Set<? extends RemoteGroup> fetchRemoteGroups() throws Exception {
        // The remote groups come per user from the authentication, so they can't be fetched from the backend directly
        throw new NotImplementedException("This backend does not support fetching groups directly");
    }
}
