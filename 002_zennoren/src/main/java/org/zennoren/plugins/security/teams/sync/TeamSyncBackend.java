package org.zennoren.plugins.security.teams.sync;

import javax.annotation.Nullable;

import org.zennoren.plugins.security.teams.sync.test.TeamSyncBackendTestResult;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.UserDetails;

/**
 * Keeps the teams of an authentication service in line with the groups of a remote source.
 */
public interface TeamSyncBackend {
    interface Factory<TYPE extends TeamSyncBackend> {
        TYPE create(TeamSyncBackendDTO teamSyncBackend, AuthServiceBackendDTO authServiceBackend);
    }

    /** Brings the user's memberships of the synced teams in line with the user's remote groups. */
    void syncForUser(UserDetails userDetails);

    TeamSyncBackendTestResult test(@Nullable TeamSyncBackendDTO existingTeamSyncBackend,
                                   @Nullable AuthServiceBackendDTO existingAuthServiceBackend);

    /** Called before an edited team-sync backend is stored; by default it is stored as given. */
    default TeamSyncBackendDTO prepareConfigUpdate(TeamSyncBackendDTO newBackend) {
        return newBackend;
    }
}
