/*
 * Checks packIsCompatible against version 5.1.3. The service is built with null collaborators
 * because only the version rule is exercised.
 */
package org.zennoren.plugins.illuminate.bundle;

import com.github.zafarkhaja.semver.Version;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PackCompatibilityTest {
    private final BundleManagementService service = new BundleManagementService(null, null, null, null, null, null, true, false);

    @Test
    void theLastRequirementIsAMinimumAndEarlierOnesMatchMajorAndMinor() {
        final Version current = Version.valueOf("5.1.3");
        assertTrue(service.packIsCompatible(List.of(), current));
        // In the asserted cases a list passes when the current version is at least the last entry
        // (5.1.0), or when an earlier entry shares 5.1 and is not above 5.1.3 (5.1.2). An empty
        // list always passes.
        assertTrue(service.packIsCompatible(List.of("5.0.0", "5.1.0"), current));
        assertTrue(service.packIsCompatible(List.of("5.1.2", "6.0.0"), current));
        // 5.1.4 shares 5.1 but is above 5.1.3, and 5.0.0 differs in minor; in both cases 6.0.0 is
        // not reached, so both fail.
        assertFalse(service.packIsCompatible(List.of("5.1.4", "6.0.0"), current));
        assertFalse(service.packIsCompatible(List.of("5.0.0", "6.0.0"), current));
    }
}
