/*
 * Starts one host for the whole class with cluster id cluster-a and checks
 * LicenseChecker.checkLicenseStatus on License values built by license(). The checks cover expiry,
 * trial, the warning window, cluster coverage, daily traffic violations and failed remote reports.
 * After each test the traffic collection and the stored report status are cleared, since those
 * tests write both. The last test feeds a DefaultLicenseManager a proxied LicenseService and
 * checks subject lookup and the gauges it registers.
 */
package org.zennoren.plugins.license;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.ImmutableMultimap;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import com.google.inject.Key;
import com.google.inject.name.Names;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.cluster.ClusterId;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseEnterprise;
import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.license.api.LicenseService;
import org.zennoren.plugins.license.api.LicenseStatus;
import org.zennoren.plugins.license.api.Licensee;
import org.zennoren.plugins.license.mongo.LicenseReportStatus;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Licence status and gauges: no licence means nothing is licensed; the status rules on License values. */
class LicenseCheckerTest {
    /**
     * Shared by every test; only traffic and LicenseReportStatus are reset between tests.
     */
    private static TestHost host;
    private static LicenseChecker checker;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start(Map.of(), new LicenseModule());
        // Licences listing cluster-a cover this cluster; those listing "other" do not.
        host.get(ClusterConfigService.class).write(ClusterId.create("cluster-a"));
        checker = host.get(LicenseChecker.class);
    }

    @AfterEach
    void clear() {
        // The empty filter matches, and so deletes, every document.
        host.get(MongoConnection.class).getMongoDatabase().getCollection("traffic").deleteMany(new Document());
        host.get(ClusterConfigService.class).remove(LicenseReportStatus.class);
    }

    /**
     * Fixed terms: version 2, trial, two allowed remote-check failures, a 30-day traffic range,
     * one allowed traffic violation and a 30-day expiry warning. The id comes from the issue
     * second, so licences issued in the same second share an id.
     */
    static License license(String subject, ZonedDateTime issued, ZonedDateTime expires, Set<String> clusterIds,
                           boolean requireRemoteCheck, long trafficLimit) {
        return License.builder().version(2).id("id-" + issued.toEpochSecond()).issuer("test").subject(subject)
                .audience(Licensee.create("Company", "Name", "name@example.org")).trial(true)
                .notBeforeDate(issued).issueDate(issued).expirationDate(expires)
                .enterprise(LicenseEnterprise.builder().clusterIds(clusterIds).numberOfNodes(1)
                        .requireRemoteCheck(requireRemoteCheck).allowedRemoteCheckFailures(2)
                        .trafficLimit(trafficLimit).trafficCheckRange(Duration.ofDays(30)).allowedTrafficViolations(1)
                        .expirationWarningRange(Duration.ofDays(30)).build())
                .build();
    }

    @Test
    void withoutLicenseNothingIsLicensedAndGaugesReadZero() {
        final LicenseManager manager = host.get(LicenseManager.class);
        // With no licences stored, the bound manager is DefaultLicenseManager.
        assertTrue(manager instanceof DefaultLicenseManager);
        assertFalse(manager.hasValidLicense(URI.create(LicenseManager.ENTERPRISE)));
        assertFalse(manager.hasValidLicense(URI.create(LicenseManager.SECURITY)));
        assertTrue(manager.getLicenseStatuses().isEmpty());
        assertFalse(host.injector.getInstance(Key.get(LicenseCheck.class, Names.named("ViewsLicenseCheck"))).isValid());

        // Exactly five gauges share the prefix, and each reads 0L when there is no licence.
        final Map<String, Gauge> gauges = host.get(MetricRegistry.class).getGauges((name, metric) -> name.startsWith("org.zennoren.enterprise.license."));
        assertEquals(5, gauges.size());
        gauges.values().forEach(gauge -> assertEquals(0L, gauge.getValue()));
    }

    @Test
    void expiryTrialAndWarningRules() {
        final ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // Issued 40 days ago and ended 2 days ago: it is expired and invalid, expiredSince is 2
        // days, and it is no longer counted as upcoming.
        final LicenseStatus expired = checker.checkLicenseStatus(license("/license/enterprise", now.minusDays(40), now.minusDays(2), Set.of("cluster-a"), false, Long.MAX_VALUE));
        assertTrue(expired.expired());
        assertFalse(expired.valid());
        assertFalse(expired.expirationUpcoming());
        assertEquals(2, expired.expiredSince().toDays());
        assertTrue(expired.trial());

        // Ten days left falls inside the 30-day warning range. expiresIn reads 9 days because time
        // passes after now is taken, and toDays truncates 9.99… to 9.
        final LicenseStatus soon = checker.checkLicenseStatus(license("/license/enterprise", now, now.plusDays(10), Set.of("other"), false, Long.MAX_VALUE));
        assertFalse(soon.expired());
        assertTrue(soon.expirationUpcoming());
        assertEquals(9, soon.expiresIn().toDays());
        // cluster-a is not in {"other"}, which alone marks the licence violated, since traffic is
        // unlimited and remote checks are off.
        assertTrue(soon.clusterNotCovered());
        assertTrue(soon.violated());

        // Ninety days is outside the 30-day warning window.
        final LicenseStatus later = checker.checkLicenseStatus(license("/license/enterprise", now, now.plusDays(90), Set.of("other"), false, Long.MAX_VALUE));
        assertFalse(later.expirationUpcoming());
    }

    @Test
    void trafficOverTheLimitOnMoreDaysThanAllowedViolates() {
        final ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        final var traffic = host.get(MongoConnection.class).getMongoDatabase().getCollection("traffic");
        for (int day = 1; day <= 3; day++) {
            // Two nodes per day; only the sum per day counts against the limit.
            traffic.insertOne(new Document("bucket", Date.from(now.minusDays(day).toInstant())).append("output", 600L));
            // Daily sums are 1200, 1200 and 700 against a limit of 1000, so days 1 and 2 violate.
            // Each single node's 600 stays under the limit.
            traffic.insertOne(new Document("bucket", Date.from(now.minusDays(day).toInstant())).append("output", day == 3 ? 100L : 600L));
        }
        final LicenseStatus status = checker.checkLicenseStatus(license("/license/enterprise", now.minusDays(1), now.plusDays(90), Set.of("cluster-a"), false, 1000L));
        // Two violating days exceed the one allowed, so traffic counts as exceeded.
        assertEquals(2, status.trafficLimitViolations().size());
        assertTrue(status.trafficExceeded());
        assertFalse(status.clusterNotCovered());
        assertTrue(status.violated());
    }

    @Test
    void failedReportsOverTheAllowanceViolateOnlyWhereRemoteChecksAreRequired() {
        final ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // Stores three failed reports, one more than the helper's allowance of two.
        host.get(ClusterConfigService.class).write(LicenseReportStatus.create(3, false));
        assertTrue(checker.checkLicenseStatus(license("/license/enterprise", now, now.plusDays(90), Set.of("cluster-a"), true, Long.MAX_VALUE)).remoteChecksFailed());
        // The same failure count does not matter when the licence does not require remote checks.
        assertFalse(checker.checkLicenseStatus(license("/license/enterprise", now, now.plusDays(90), Set.of("other"), false, Long.MAX_VALUE)).remoteChecksFailed());
    }

    @Test
    void perSubjectTheNewestLicenseIsReported() {
        final ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        final License older = license("/license/security", now.minusDays(20), now.plusDays(5), Set.of("other"), false, Long.MAX_VALUE);
        final License newer = license("/license/security", now.minusDays(10), now.minusDays(1), Set.of("other"), false, Long.MAX_VALUE);
        final Map<String, LicenseStatus> statuses = checker.checkStatus(ImmutableMultimap.of("/license/security", older, "/license/security", newer));
        // The licence issued 10 days ago is reported even though it has expired and the older one
        // has not, so the choice goes by newest and not by validity.
        assertEquals(newer, statuses.get("/license/security").license());
    }

    @Test
    void managerFindsStatusesUnderParentAndSlashSubjectsAndGaugesReadThem() {
        final ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        final License expired = license("/license/enterprise", now.minusDays(40), now.minusDays(2), Set.of("cluster-a"), false, Long.MAX_VALUE);
        // The trailing slash tests lookup under a slash-terminated subject.
        final License uncovered = license("/license/security/", now, now.plusDays(10), Set.of("other"), false, Long.MAX_VALUE);
        // The proxy answers every LicenseService method with the same two-licence multimap.
        final LicenseService service = (LicenseService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{LicenseService.class},
                (proxy, method, args) -> ImmutableMultimap.of(expired.subject(), expired, uncovered.subject(), uncovered));
        final MetricRegistry registry = new MetricRegistry();
        final DefaultLicenseManager manager = new DefaultLicenseManager(checker, registry, service);

        // A child URI with no licence of its own resolves to the parent subject
        // /license/enterprise.
        assertEquals(expired, manager.getLicenseStatus(URI.create("/license/enterprise/illuminate")).orElseThrow().license());
        // /license/security finds the licence stored under "/license/security/".
        assertEquals(uncovered, manager.getLicenseStatus(URI.create("/license/security")).orElseThrow().license());
        assertFalse(manager.hasValidLicense(URI.create("/license/enterprise/illuminate")));
        assertFalse(manager.hasValidLicense(URI.create("/license/security")));

        final Map<String, Gauge> gauges = registry.getGauges();
        assertEquals(1L, gauges.get("org.zennoren.enterprise.license.status.violated").getValue());
        // The expired and expiration-upcoming gauges hold seconds: 2 days since the expired
        // licence ended, and 9 whole days (truncated) until the other one ends.
        assertEquals(2L, Duration.ofSeconds((Long) gauges.get("org.zennoren.enterprise.license.status.expired").getValue()).toDays());
        assertEquals(9L, Duration.ofSeconds((Long) gauges.get("org.zennoren.enterprise.license.status.expiration-upcoming").getValue()).toDays());
    }
}
