package org.zennoren.plugins.security.shares;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.graylog2.plugin.database.users.User;
import org.graylog2.shared.users.UserService;
import org.zennoren.plugins.security.teams.TeamDTO;
import org.zennoren.plugins.security.teams.TeamsService;

/**
 * The users and teams a user can pick as grantees (e.g. assignees): every stored user and every
 * stored team. Filtering by permission is left to the callers.
 */
public class EnterpriseGranteeService {
    private final UserService userService;
    private final TeamsService teamsService;

    @Inject
    public EnterpriseGranteeService(UserService userService, TeamsService teamsService) {
        this.userService = userService;
        this.teamsService = teamsService;
    }

    public Collection<User> getVisibleUsers(User requestingUser) {
        return userService.loadAll();
    }

    public Collection<TeamDTO> getVisibleTeams(User requestingUser) {
        try (var teams = teamsService.streamAll()) {
            return teams.toList();
        }
    }
}
