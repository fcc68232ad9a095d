/*
 * Starts a host with only the license and enterprise telemetry modules, saves two teams, and
 * checks that the telemetry provider reports no licence status and counts, for each user, the
 * teams that list that user.
 */
package org.zennoren.plugins.telemetry;

import java.util.Map;
import java.util.Set;

import org.graylog2.telemetry.enterprise.TelemetryEnterpriseDataProvider;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.security.teams.TeamDTO;
import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TelemetryEnterpriseModuleTest {
    @Test
    void reportsLicenceStatusesAndTeamsPerUser() throws Exception {
        final TestHost host = TestHost.start(Map.of(), new LicenseModule(), new TelemetryEnterpriseModule());
        final TeamsService teams = host.get(TeamsService.class);
        // u1 is in both teams and u2 only in blue, so the expected counts below are 2 and 1, and 0
        // for a user in neither.
        teams.save(TeamDTO.builder().name("blue").users(Set.of("u1", "u2")).build());
        teams.save(TeamDTO.builder().name("red").users(Set.of("u1")).build());

        final TelemetryEnterpriseDataProvider provider = host.get(TelemetryEnterpriseDataProvider.class);

        // No licence is installed in this host, so the status list is empty.
        assertTrue(provider.licenseStatus().isEmpty());
        assertEquals(2, provider.teamsCount("u1"));
        assertEquals(1, provider.teamsCount("u2"));
        assertEquals(0, provider.teamsCount("nobody"));
    }
}
