/*
 * A directory group as found by the connector, kept with its DN and raw member values, and turned
 * into one group entry of a team-sync test result.
 */
package org.zennoren.plugins.security.teams.sync.ldap;

import java.util.List;

import org.zennoren.plugins.security.teams.sync.RemoteGroup;
import org.zennoren.plugins.security.teams.sync.test.TeamSyncBackendTestGroupResult;

/**
 * A directory group: id is the Base64 of its unique id attribute's raw value.
 */
public record LDAPGroup(String id, String name, String dn, List<String> members) implements RemoteGroup {
    /**
     * Caps the excerpt while membersTotal counts every member: with 25 members the excerpt is
     * subList(0, 10) and the total is 25; with 3 members both are 3.
     */
    private static final int EXCERPT = 10;

    public TeamSyncBackendTestGroupResult toGroupTestResponse() {
        return TeamSyncBackendTestGroupResult.builder()
                .id(id)
                .name(name)
                .title(name)
                .membersTotal(members.size())
                .membersExcerpt(members.subList(0, Math.min(EXCERPT, members.size())))
                .build();
    }
}
