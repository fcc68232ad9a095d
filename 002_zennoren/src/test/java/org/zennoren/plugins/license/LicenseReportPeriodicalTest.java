/*
 * Runs the licence report periodical against a local report server that refuses every report. The
 * injected periodical is checked first: its period comes from the configured interval, and with no
 * licence it sends nothing and stores no status. A second periodical is then built with a proxied
 * LicenseManager that returns the status of a licence requiring remote checks. Each run sends one
 * report, and each refusal raises the failure count in LicenseReportStatus until the checker
 * reports the remote checks as failed.
 */
package org.zennoren.plugins.license;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import io.jsonwebtoken.JwtParser;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.cluster.ClusterId;
import org.graylog2.plugin.periodical.Periodical;
import org.graylog2.system.traffic.TrafficCounterService;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.license.api.LicenseObjectMapper;
import org.zennoren.plugins.license.api.LicenseStatus;
import org.zennoren.plugins.license.mongo.LicenseReportStatus;
import org.zennoren.testing.TestHost;

import standins.LicenseReportServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The licence report against the report server stand-in, which refuses every report. */
class LicenseReportPeriodicalTest {
    @Test
    void reportsOnlyForALicenseRequiringRemoteChecksAndCountsRefusals() throws Exception {
        // Port 0 lets the server take a free port, read back through port(); the try block closes
        // the server at the end.
        try (LicenseReportServer reportServer = new LicenseReportServer(0)) {
            final String url = "http://127.0.0.1:" + reportServer.port() + "/api/v1/report";
            final TestHost host = TestHost.start(Map.of("license_reporter_url", url, "license_reporter_interval", "PT30M"), new LicenseModule());
            final ClusterConfigService clusterConfig = host.get(ClusterConfigService.class);
            clusterConfig.write(ClusterId.create("cluster-a"));

            // As the start joins it: without an installed licence nothing is reported.
            final LicenseReportPeriodical joined = (LicenseReportPeriodical) host.injector.getInstance(Key.get(new TypeLiteral<Set<Periodical>>() {}))
                    .stream().filter(p -> p instanceof LicenseReportPeriodical).findFirst().orElseThrow();
            // The configured PT30M interval becomes 30×60 = 1800 seconds.
            assertEquals(1800, joined.getPeriodSeconds());
            joined.doRun();
            assertTrue(reportServer.reports().isEmpty());
            assertNull(clusterConfig.get(LicenseReportStatus.class));

            // Behind the licence lookup: a licence (built here, not installed) that requires remote checks.
            final ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
            final License license = LicenseCheckerTest.license("/license/enterprise", now.minusDays(1), now.plusDays(90), Set.of("cluster-a"), true, Long.MAX_VALUE);
            final LicenseStatus status = host.get(LicenseChecker.class).checkLicenseStatus(license);
            // Only findReportLicenseStatus returns the status; every other method returns null.
            final LicenseManager manager = (LicenseManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{LicenseManager.class},
                    (proxy, method, args) -> method.getName().equals("findReportLicenseStatus") ? Optional.of(status) : null);
            final LicenseReportPeriodical periodical = new LicenseReportPeriodical(host.get(TrafficCounterService.class), new SecureRandom(),
                    clusterConfig, manager, new OkHttpClient(), host.get(JwtParser.class), new URL(url), Duration.ZERO, Period.hours(1));
            // initialize() is called before the first doRun().
            periodical.initialize();
            periodical.doRun();
            periodical.doRun();

            // Two runs produce two received reports, and both are refused.
            assertEquals(2, reportServer.reports().size());
            final JsonNode report = LicenseObjectMapper.get().readTree(reportServer.reports().get(0));
            assertEquals("cluster-a", report.path("cluster_id").asText());
            // The report's license_id is the helper's id, derived from the issue second.
            assertEquals(license.id(), report.path("license_id").asText());
            assertEquals(64, report.path("nonce").asText().length());
            assertFalse(report.path("expired").asBoolean());
            // Each refused report adds one failure: two runs give 2.
            assertEquals(2, clusterConfig.get(LicenseReportStatus.class).failures());
            // Two refusals are within the licence's allowance of two; a third makes the licence violated.
            assertFalse(host.get(LicenseChecker.class).checkLicenseStatus(license).remoteChecksFailed());
            periodical.doRun();
            assertTrue(host.get(LicenseChecker.class).checkLicenseStatus(license).remoteChecksFailed());
        }
    }
}
