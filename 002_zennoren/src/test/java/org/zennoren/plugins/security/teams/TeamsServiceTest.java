/*
 * Checks team storage on a fresh host per test: membership, lookups by user and by synced
 * auth-service ids, deletion together with grants whose grantee names the team, and name
 * uniqueness scoped to each auth service.
 */
package org.zennoren.plugins.security.teams;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.security.EnterpriseSecurityModule;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TeamsServiceTest {
    @Test
    void storesTeamsMembersAndSyncedTeamsAndRemovesTheGrantsOfDeletedTeams() throws Exception {
        final TestHost host = TestHost.start(Map.of(), new EnterpriseSecurityModule());
        final TeamsService teams = host.get(TeamsService.class);
        final var grants = host.get(MongoConnection.class).getMongoDatabase().getCollection("grants");

        final TeamDTO blue = teams.save(TeamDTO.builder().name("blue").roles(Set.of("r1")).build());
        teams.addMember(blue, "u1");
        // Adding the same member twice keeps a single entry.
        teams.addMember(blue, "u1");
        assertEquals(Set.of("u1"), teams.get(blue.id()).orElseThrow().users());
        assertEquals(Set.of(blue.id()), Set.copyOf(teams.getForUser("u1").stream().map(TeamDTO::id).toList()));
        assertTrue(teams.isMember(blue.id(), "u1"));

        final TeamDTO ops = teams.save(TeamDTO.builder().name("ops").type(TeamDTO.Type.SYNCED).authServiceId("a1").authServiceUid("g1").build());
        // The lookups below still expect this team to be found as synced under "a1" and "g1" after
        // this save.
        teams.save(ops.toBuilder().type(TeamDTO.Type.LOCAL).authServiceId(null).authServiceUid(null).build());
        assertEquals(Optional.of(ops.id()), teams.findSyncedTeam("a1", "g1").map(TeamDTO::id));
        assertEquals(Set.of("g1"), teams.findSyncedAuthServiceUids("a1"));

        // Grantees are GRN strings; the two team grants should go with their teams, while the user
        // grant stays.
        grants.insertOne(new Document("grantee", "grn::::team:" + blue.id()));
        grants.insertOne(new Document("grantee", "grn::::team:" + ops.id()));
        grants.insertOne(new Document("grantee", "grn::::user:u1"));
        teams.delete(blue.id());
        // Removes the synced team of auth service "a1" whose uid is in the given set.
        teams.deleteSyncedTeamsByAuthServiceUid("a1", Set.of("g1"));
        assertEquals(0, teams.count());
        // Only the user grant is left.
        assertEquals(1, grants.countDocuments());
    }

    @Test
    void teamNamesAreUniquePerAuthService() throws Exception {
        final TeamsService teams = TestHost.start(Map.of(), new EnterpriseSecurityModule()).get(TeamsService.class);
        teams.save(TeamDTO.builder().name("red").build());
        // The same name may exist once as a local team and once as a team synced under "a1".
        teams.save(TeamDTO.builder().name("red").type(TeamDTO.Type.SYNCED).authServiceId("a1").authServiceUid("g1").build());
        // A second local team with the same name is refused with an exception.
        assertThrows(RuntimeException.class, () -> teams.save(TeamDTO.builder().name("red").build()));
    }
}
