/*
 * Keeps a per-subject map of license statuses in an atomic reference and answers license queries
 * from that snapshot. LicenseChecker computes the map from LicenseService's licenses grouped by
 * subject, and checkStatus() replaces it wholesale. Subject lookups widen the requested URI to
 * slash variants of itself and its parent path, so a license for a parent path covers its
 * children. The five gauges registered at construction read the same snapshot on every poll.
 * getLicenseStatuses() and getToken() check each stored license afresh, and the remaining methods
 * pass straight through to LicenseService.
 */
package org.zennoren.plugins.license;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import java.net.URI;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.license.api.LicenseService;
import org.zennoren.plugins.license.api.LicenseStatus;
import org.graylog2.shared.metrics.MetricUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DefaultLicenseManager implements LicenseManager {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultLicenseManager.class);

    /**
     * The map is replaced as a whole and never mutated, so every reader works on one consistent
     * immutable map even while checkStatus() swaps in a new one.
     */
    private final AtomicReference<ImmutableMap<String, LicenseStatus>> statusRef;
    private final LicenseChecker licenseChecker;
    private final LicenseService licenseService;

    @Inject
    public DefaultLicenseManager(
            LicenseChecker licenseChecker,
            MetricRegistry metricRegistry,
            LicenseService licenseService
    ) {
        this.licenseChecker = licenseChecker;
        this.licenseService = licenseService;
        // Filled in the constructor so the gauges and the license checks have a status before the
        // first checkStatus() call.
        this.statusRef = new AtomicReference<>(checkStatus(licenseService.getLicensesBySubject()));

        MetricUtils.safelyRegister(
                metricRegistry,
                "org.zennoren.enterprise.license.status.violated",
                getViolatedStatus());
        MetricUtils.safelyRegister(
                metricRegistry,
                "org.zennoren.enterprise.license.traffic.violation-upcoming",
                getViolationUpcomingStatus());
        MetricUtils.safelyRegister(
                metricRegistry,
                "org.zennoren.enterprise.license.status.expired",
                getExpiredStatus());
        MetricUtils.safelyRegister(
                metricRegistry,
                "org.zennoren.enterprise.license.status.expiration-upcoming",
                getExpirationUpcomingStatus());
        MetricUtils.safelyRegister(
                metricRegistry,
                "org.zennoren.enterprise.license.status.trial",
                getTrialStatus());
    }

    private Gauge<Long> getViolatedStatus() {
        return new Gauge<>() {
            @Override
            public Long getValue() {
                // 1 when any subject's status is violated, otherwise 0.
                return statusRef.get()
                        .values()
                        .stream()
                        .anyMatch(LicenseStatus::violated) ? 1L : 0L;
            }
        };
    }

    private Gauge<Long> getViolationUpcomingStatus() {
        return new Gauge<>() {
            @Override
            public Long getValue() {
                return statusRef.get()
                        .values()
                        .stream()
                        .anyMatch(status -> !status.trafficLimitViolations().isEmpty()) ? 1L : 0L;
            }
        };
    }

    private Gauge<Long> getExpiredStatus() {
        return new Gauge<>() {
            @Override
            public Long getValue() {
                // Sorting by expiresIn in descending order puts the expired status with the
                // greatest expiresIn first. The gauge reports its expiredSince in seconds, or 0
                // when nothing has expired.
                Optional<LicenseStatus> status = statusRef.get()
                                                          .values()
                                                          .stream()
                                                          .filter(LicenseStatus::expired)
                                                          .sorted((s1, s2) -> s2.expiresIn().compareTo(s1.expiresIn()))
                                                          .findFirst();
                return status.map(s -> s.expiredSince().getSeconds()).orElse(0L);
            }
        };
    }

    private Gauge<Long> getExpirationUpcomingStatus() {
        return new Gauge<>() {
            @Override
            public Long getValue() {
                // Same ordering as the expired gauge, but over statuses whose expiration is
                // upcoming, reporting expiresIn in seconds, or 0 when there are none.
                Optional<LicenseStatus> status = statusRef.get()
                                                          .values()
                                                          .stream()
                                                          .filter(LicenseStatus::expirationUpcoming)
                                                          .sorted((s1, s2) -> s2.expiresIn().compareTo(s1.expiresIn()))
                                                          .findFirst();
                return status.map(s -> s.expiresIn().getSeconds()).orElse(0L);
            }
        };
    }

    private Gauge<Long> getTrialStatus() {
        return new Gauge<>() {
            @Override
            public Long getValue() {
                // Ascending order, so the trial that expires soonest is reported; 0 when there is
                // no trial.
                Optional<LicenseStatus> trial = statusRef.get()
                                                         .values()
                                                         .stream()
                                                         .filter(LicenseStatus::trial)
                                                         .sorted(Comparator.comparing(LicenseStatus::expiresIn))
                                                         .findFirst();
                return trial.map(licenseStatus -> licenseStatus.expiresIn().getSeconds()).orElse(0L);
            }
        };
    }

    @Override
    public boolean hasValidLicense(URI subject) {
        final ImmutableMap<String, LicenseStatus> licenseStatus = statusRef.get();

        // Returns false when no candidate subject has a status; subjects absent from the map are
        // skipped rather than treated as invalid.
        return validSubjects(subject).stream()
                .filter(licenseStatus::containsKey)
                .map(licenseStatus::get)
                .anyMatch(LicenseStatus::valid);
    }

    /**
     * Like hasValidLicense, but a status counts as soon as it has not expired, whatever its other
     * checks say.
     */
    public boolean hasUnexpiredLicense(URI subject) {
        final ImmutableMap<String, LicenseStatus> licenseStatus = statusRef.get();

        return validSubjects(subject).stream()
                .filter(licenseStatus::containsKey)
                .map(licenseStatus::get)
                .anyMatch(status -> !status.expired());
    }

    @Override
    public Optional<LicenseStatus> getLicenseStatus(URI subject) {
        final ImmutableMap<String, LicenseStatus> licenseStatus = statusRef.get();

        // Among the candidate subjects' statuses, the one whose license has the latest issue date
        // is returned.
        return validSubjects(subject).stream()
                .filter(licenseStatus::containsKey)
                .map(licenseStatus::get)
                .sorted((l1, l2) -> l2.license().issueDate().compareTo(l1.license().issueDate()))
                .findFirst();
    }

    @Override
    public void checkStatus() {
        // The full new map is computed before the swap, so readers see either the old snapshot or
        // the new one.
        statusRef.set(checkStatus(licenseService.getLicensesBySubject()));

        LOG.debug("New license status: {}", statusRef.get());
    }

    ImmutableMap<String, LicenseStatus> checkStatus(ImmutableMultimap<String, License> licensesBySubject) {
        return licenseChecker.checkStatus(licensesBySubject);
    }

    private List<String> validSubjects(URI subject) {
        // subject.resolve(".") gives the parent directory, and each of the two URIs is listed with
        // and without a trailing slash. For /license/enterprise the candidates are
        // /license/enterprise, /license/enterprise/, /license and /license/. A subject already
        // ending in a slash resolves to itself, so its entries appear twice, which the anyMatch
        // and findFirst callers tolerate.
        return List.of(subject, subject.resolve("."))
                .stream()
                .map(s -> {
                    final String string = s.toString();
                    final ImmutableList.Builder<String> builder = ImmutableList.builder();
                    if (string.endsWith("/")) {
                        builder.add(string.substring(0, string.lastIndexOf("/")));
                        builder.add(string);
                    } else {
                        builder.add(string);
                        builder.add(string + "/");
                    }
                    return builder.build();
                })
                .flatMap(Collection::stream)
                .toList();
    }

    @Override
    public Optional<License> getLicense(String id) {
        return this.licenseService.getLicense(id);
    }

    @Override
    public Collection<License> getLicenses() {
        return this.licenseService.getLicenses();
    }

    @Override
    public License loadLicense(String token) {
        return this.licenseService.loadLicense(token);
    }

    @Override
    public License parseLicense(String token) {
        return this.licenseService.parseLicense(token);
    }

    @Override
    public void removeLicense(String id) {
        this.licenseService.removeLicense(id);
    }

    @Override
    public List<LicenseStatus> getLicenseStatuses() {
        // Checks every stored license on its own rather than reading the snapshot, so the result
        // reflects the store at call time, even before checkStatus() runs.
        return licenseService.getLicenses().stream().map(licenseChecker::checkLicenseStatus).toList();
    }

    @Override
    public Optional<LicenseStatus> findReportLicenseStatus() {
        // Report licensing is looked up under the fixed subject /license/enterprise, with the same
        // parent and slash widening as the other lookups.
        return getLicenseStatus(URI.create("/license/enterprise"));
    }

    @Override
    public Optional<String> getToken(String subject) {
        // Unlike the snapshot lookups, this matches the subject string exactly, with no slash or
        // parent variants. It returns the token of the first such license that checks as valid, or
        // empty when none does.
        final Optional<License> validLicense = licenseService.getLicenses().stream()
                .filter(l -> l.subject().equals(subject))
                .filter(l -> licenseChecker.checkLicenseStatus(l).valid())
                .findFirst();

        if (validLicense.isPresent()) {
            return licenseService.getToken(validLicense.get().id());
        }
        return Optional.empty();
    }
}
