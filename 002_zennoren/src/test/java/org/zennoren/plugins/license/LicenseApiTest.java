/*
 * Checks the JSON shapes other areas rely on through the shared LicenseObjectMapper. A
 * LicenseStatus is written to a tree, checked, then read back. Licensee is built from a claims
 * map, and both enterprise claim versions are read from snake_case JSON.
 */
package org.zennoren.plugins.license;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.api.LicenseObjectMapper;
import org.zennoren.plugins.license.api.LicenseStatus;
import org.zennoren.plugins.license.api.Licensee;
import org.zennoren.plugins.license.api.claims.EnterpriseClaimsV1;
import org.zennoren.plugins.license.api.claims.EnterpriseClaimsV2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The library calls other areas make: the licence JSON mapper, LicenseStatus, Licensee, the enterprise claims. */
class LicenseApiTest {
    private final ObjectMapper mapper = LicenseObjectMapper.get();

    @Test
    void licenseStatusJson() throws Exception {
        // Nanoseconds are dropped so the round-trip equality below does not depend on how many
        // fractional digits the JSON keeps.
        final ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours(2)).withNano(0);
        final LicenseStatus status = LicenseStatus.builder()
                .license(LicenseCheckerTest.license("/license/enterprise", now, now.plusDays(3), Set.of("c"), false, 5L))
                .expired(true).expiresIn(java.time.Duration.ofDays(3)).build();

        final JsonNode json = mapper.valueToTree(status);
        // Durations are written as ISO-8601 strings counted in hours: 3 days is 3×24 = PT72H, and
        // the helper's 30-day check range is PT720H.
        assertEquals("PT72H", json.path("expires_in").asText());
        assertEquals("PT720H", json.path("license").path("enterprise").path("traffic_check_range").asText());
        // expired(true) makes the derived valid flag false.
        assertFalse(json.path("valid").asBoolean());
        // The derived "valid" is written but the builder does not read it back: without it the status round-trips.
        assertThrows(UnrecognizedPropertyException.class, () -> mapper.treeToValue(json, LicenseStatus.class));
        ((ObjectNode) json).remove("valid");
        assertEquals(status, mapper.treeToValue(json, LicenseStatus.class));
    }

    @Test
    void licenseeAndEnterpriseClaimsFromClaims() throws Exception {
        // The extra "sub" claim is ignored; only company, name and email go into the Licensee.
        final Map<String, Object> claims = Map.of("company", "ACME", "name", "Jo", "email", "jo@example.org", "sub", "/license/enterprise");
        assertEquals(Licensee.create("ACME", "Jo", "jo@example.org"), Licensee.fromClaims(claims));
        // Leaving out email makes fromClaims throw NullPointerException.
        assertThrows(NullPointerException.class, () -> Licensee.fromClaims(Map.of("company", "ACME", "name", "Jo")));

        assertEquals(Set.of("c1"), mapper.readValue("{\"cluster_ids\":[\"c1\"],\"number_of_nodes\":3}", EnterpriseClaimsV1.class).clusterIds());
        // Duration fields accept ISO-8601 text, so "P7D" becomes seven days.
        final EnterpriseClaimsV2 v2 = mapper.readValue("{\"cluster_ids\":[\"c1\"],\"require_remote_check\":true,\"allowed_remote_check_failures\":2,"
                + "\"traffic_limit\":10,\"traffic_check_range\":\"PT720H\",\"allowed_traffic_violations\":1,\"expiration_warning_range\":\"P7D\"}", EnterpriseClaimsV2.class);
        assertEquals(java.time.Duration.ofDays(7), v2.expirationWarningRange());
        // V1 claims without number_of_nodes cannot be read.
        assertThrows(Exception.class, () -> mapper.readValue("{\"cluster_ids\":[\"c1\"]}", EnterpriseClaimsV1.class));
    }
}
