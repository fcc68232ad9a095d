package org.zennoren.plugins.security.teams.sync.backend;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.security.teams.TeamDTO;
import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.security.teams.sync.RemoteGroup;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackend;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendDTO;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.ProvisionException;
import org.zennoren.security.authservice.UserDetails;

/**
 * Turns remote groups into synced teams of the authentication service: a team per included group
 * (created with the backend's default roles, renamed with its group), teams of vanished groups
 * removed, and a user's memberships set to the user's included groups.
 */
public abstract class AbstractTeamSyncBackend implements TeamSyncBackend {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractTeamSyncBackend.class);

    protected final AuthServiceBackendDTO authServiceBackendDTO;
    protected final TeamSyncBackendDTO teamSyncBackendDto;
    protected final TeamsService teamsService;

    protected AbstractTeamSyncBackend(AuthServiceBackendDTO authServiceBackendDTO,
                                      TeamSyncBackendDTO teamSyncBackendDto,
                                      TeamsService teamsService) {
        this.authServiceBackendDTO = authServiceBackendDTO;
        this.teamSyncBackendDto = teamSyncBackendDto;
        this.teamsService = teamsService;
    }

    /** All groups of the remote source. */
    protected abstract Set<? extends RemoteGroup> fetchRemoteGroups() throws Exception;

    /** Whether the backend's selection makes a team of this group. */
    protected boolean isGroupIncluded(RemoteGroup group) {
        return switch (teamSyncBackendDto.selectionType()) {
            case ALL -> true;
            case INCLUDE -> teamSyncBackendDto.selection().contains(group.id());
            case EXCLUDE -> !teamSyncBackendDto.selection().contains(group.id());
        };
    }

    /** Creates or renames the teams of all included remote groups and deletes the teams of the others. */
    protected void syncGroups() throws Exception {
        final Map<String, RemoteGroup> included = fetchRemoteGroups().stream()
                .filter(this::isGroupIncluded)
                .collect(Collectors.toMap(RemoteGroup::id, Function.identity(), (a, b) -> a));
        final Set<String> obsolete = teamsService.findSyncedAuthServiceUids(authServiceBackendDTO.id()).stream()
                .filter(uid -> !included.containsKey(uid))
                .collect(Collectors.toSet());
        teamsService.deleteSyncedTeamsByAuthServiceUid(authServiceBackendDTO.id(), obsolete);
        included.values().forEach(this::teamForGroup);
        LOG.debug("Synced {} team(s), removed {}", included.size(), obsolete.size());
    }

    /** Makes the user a member of the teams of the included groups and of no other synced team of this service. */
    protected void syncGroupsForUser(UserDetails userDetails, Set<? extends RemoteGroup> groups) throws ProvisionException {
        final String userId = userDetails.databaseId()
                .orElseThrow(() -> new ProvisionException("User <" + userDetails.username() + "> has no database id"));
        final Set<String> teamIds = groups.stream()
                .filter(this::isGroupIncluded)
                .map(group -> teamsService.addMember(teamForGroup(group), userId).id())
                .collect(Collectors.toSet());
        for (TeamDTO team : teamsService.getForUser(userId)) {
            if (team.type() == TeamDTO.Type.SYNCED && !teamIds.contains(team.id())
                    && team.authServiceId().filter(authServiceBackendDTO.id()::equals).isPresent()) {
                teamsService.removeMember(team, userId);
            }
        }
    }

    private TeamDTO teamForGroup(RemoteGroup group) {
        return teamsService.findSyncedTeam(authServiceBackendDTO.id(), group.id())
                .map(team -> teamsService.updateTeamNameAndDescription(team, group.name(), team.description()).orElse(team))
                .orElseGet(() -> teamsService.save(TeamDTO.builder()
                        .name(group.name())
                        .description("")
                        .type(TeamDTO.Type.SYNCED)
                        .authServiceId(authServiceBackendDTO.id())
                        .authServiceUid(group.id())
                        .roles(teamSyncBackendDto.defaultRoles())
                        .build()));
    }
}
