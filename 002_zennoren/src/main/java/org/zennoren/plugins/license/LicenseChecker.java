package org.zennoren.plugins.license;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.cluster.ClusterId;
import org.graylog2.system.traffic.TrafficCounterService;
import org.joda.time.DateTime;
import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseEnterprise;
import org.zennoren.plugins.license.api.LicenseStatus;
import org.zennoren.plugins.license.mongo.LicenseReportStatus;

/**
 * Works out the status of licenses: expired (past the expiration date), expiration upcoming
 * (within the license's warning range), trial, and violated, which is any of: this cluster's id
 * not among the license's cluster ids, more days over the traffic limit within the check range
 * than allowed, or (where remote checks are required) more failed license reports than allowed.
 */
@Singleton
public class LicenseChecker {
    private final ClusterConfigService clusterConfigService;
    private final TrafficCounterService trafficCounterService;

    @Inject
    public LicenseChecker(ClusterConfigService clusterConfigService, TrafficCounterService trafficCounterService) {
        this.clusterConfigService = clusterConfigService;
        this.trafficCounterService = trafficCounterService;
    }

    /** Per subject, the status of its best license: a valid one first, then the newest issued. */
    public ImmutableMap<String, LicenseStatus> checkStatus(ImmutableMultimap<String, License> licensesBySubject) {
        final ImmutableMap.Builder<String, LicenseStatus> builder = ImmutableMap.builder();
        licensesBySubject.asMap().forEach((subject, licenses) -> licenses.stream()
                .map(this::checkLicenseStatus)
                .max(Comparator.comparing(LicenseStatus::valid).thenComparing(s -> s.license().issueDate()))
                .ifPresent(status -> builder.put(subject, status)));
        return builder.build();
    }

    public LicenseStatus checkLicenseStatus(License license) {
        final LicenseEnterprise enterprise = license.enterprise();
        final ZonedDateTime now = ZonedDateTime.now(license.expirationDate().getZone());
        final boolean expired = now.isAfter(license.expirationDate());
        final Duration expiresIn = expired ? Duration.ZERO : Duration.between(now, license.expirationDate());

        final String clusterId = clusterConfigService.getOrDefault(ClusterId.class, ClusterId.create("")).clusterId();
        final boolean clusterNotCovered = !enterprise.clusterIds().contains(clusterId);

        final List<DateTime> trafficViolations = trafficViolations(enterprise);
        final boolean trafficExceeded = trafficViolations.size() > enterprise.allowedTrafficViolations();

        final LicenseReportStatus reportStatus = clusterConfigService.getOrDefault(LicenseReportStatus.class, LicenseReportStatus.initial());
        final boolean remoteChecksFailed = enterprise.requireRemoteCheck() && reportStatus.failures() > enterprise.allowedRemoteCheckFailures();

        return LicenseStatus.builder()
                .license(license)
                .expired(expired)
                .expiredSince(expired ? Duration.between(license.expirationDate(), now) : Duration.ZERO)
                .expiresIn(expiresIn)
                .expirationUpcoming(!expired && expiresIn.compareTo(enterprise.expirationWarningRange()) <= 0)
                .trial(license.trial())
                .clusterNotCovered(clusterNotCovered)
                .trafficLimitViolations(trafficViolations)
                .trafficExceeded(trafficExceeded)
                .remoteChecksFailed(remoteChecksFailed)
                .violated(clusterNotCovered || trafficExceeded || remoteChecksFailed)
                .build();
    }

    // The days within the check range whose written traffic is over the limit, oldest first.
    private List<DateTime> trafficViolations(LicenseEnterprise enterprise) {
        if (enterprise.trafficCheckRange().isZero()) {
            return List.of();
        }
        final org.joda.time.Duration range = org.joda.time.Duration.millis(enterprise.trafficCheckRange().toMillis());
        final Map<DateTime, Long> output = trafficCounterService.clusterTrafficOfLastDays(range, TrafficCounterService.Interval.DAILY).output();
        return output.entrySet().stream()
                .filter(day -> day.getValue() > enterprise.trafficLimit())
                .map(Map.Entry::getKey)
                .sorted()
                .toList();
    }
}
