package org.zennoren.plugins.cloud.license;

import com.google.common.collect.ImmutableList;

import java.net.URI;
import java.time.Clock;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.license.DefaultLicenseManager;
import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseEnterprise;
import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.license.api.LicenseStatus;
import org.zennoren.plugins.license.api.Licensee;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps the default manager and adds a synthetic "cloud" license for any enterprise subject. Every
 * other call is passed to the delegate.
 */
public class CloudLicenseManager implements LicenseManager {
    private static final Logger LOG = LoggerFactory.getLogger(CloudLicenseManager.class);

    public static final String CLOUD_LICENSE_ID = "cloud";
    public static final String LICENSE_ENTERPRISE = "/license/enterprise";

    private final DefaultLicenseManager defaultLicenseManager;
    /**
     * Package-private and non-final so the time source can be replaced. Every synthetic license is
     * dated from this clock.
     */
    Clock clock = Clock.systemUTC();

    @Inject
    public CloudLicenseManager(DefaultLicenseManager defaultLicenseManager) {
        this.defaultLicenseManager = defaultLicenseManager;
    }

    @Override
    public boolean hasValidLicense(URI subject) {
        // Enterprise subjects count as valid without looking at any stored license.
        if (isEnterpriseSubject(subject)) {
            return true;
        }

        return defaultLicenseManager.hasUnexpiredLicense(subject);
    }

    @Override
    public Optional<LicenseStatus> getLicenseStatus(URI subject) {
        if (isEnterpriseSubject(subject)) {
            return Optional.of(createCloudLicenseStatus());
        }

        return defaultLicenseManager.getLicenseStatus(subject);
    }

    /**
     * This is a substring match, so longer URIs that contain the enterprise path also match.
     */
    private boolean isEnterpriseSubject(URI subject) {
        return subject.toString().contains(LICENSE_ENTERPRISE);
    }

    @Override
    public void checkStatus() {
        defaultLicenseManager.checkStatus();
        // Only the delegate's statuses are scanned, so the synthetic cloud license never appears
        // in this warning.
        final List<String> expiredLicenses = defaultLicenseManager.getLicenseStatuses().stream()
                .filter(LicenseStatus::expired)
                .map(licenseStatus -> licenseStatus.license().subject())
                .collect(Collectors.toList());
        if (!expiredLicenses.isEmpty()) {
            LOG.warn("Expired licenses: {}", expiredLicenses);
        }
    }

    @Override
    public Optional<License> getLicense(String id) {
        // The id "cloud" always gets a fresh synthetic license, which hides any stored license
        // with the same id.
        if (CLOUD_LICENSE_ID.equals(id)) {
            return Optional.of(createCloudLicense());
        }
        return defaultLicenseManager.getLicense(id);

    }

    @Override
    public Collection<License> getLicenses() {
        // The cloud license goes after the stored ones, so this collection is never empty.
        return ImmutableList.<License>builder()
                .addAll(defaultLicenseManager.getLicenses())
                .add(createCloudLicense())
                .build();
    }

    @Override
    public License loadLicense(String token) {
        return defaultLicenseManager.loadLicense(token);
    }

    @Override
    public License parseLicense(String token) {
        return defaultLicenseManager.parseLicense(token);
    }

    @Override
    public void removeLicense(String id) {
        // Removing "cloud" only reaches the delegate, and the synthetic license keeps being
        // reported.
        defaultLicenseManager.removeLicense(id);
    }

    @Override
    public List<LicenseStatus> getLicenseStatuses() {
        return ImmutableList.<LicenseStatus>builder()
                .addAll(defaultLicenseManager.getLicenseStatuses())
                .add(createCloudLicenseStatus())
                .build();
    }

    @Override
    public Optional<LicenseStatus> findReportLicenseStatus() {
        // Falls back to the security license status when there is no report license status.
        return defaultLicenseManager.findReportLicenseStatus()
                .or(() -> defaultLicenseManager.getLicenseStatus(URI.create("/license/security")));
    }

    @Override
    public Optional<String> getToken(String subject) {
        return defaultLicenseManager.getToken(subject);
    }

    /**
     * One timestamp is used for both the dates and the duration, so expiresIn always equals the
     * full 356-day span.
     */
    private LicenseStatus createCloudLicenseStatus() {
        final ZonedDateTime now = dateTimeNow();
        final License cloudLicense = createCloudLicense(now);

        return LicenseStatus.builder()
                .license(cloudLicense)
                .expiresIn(Duration.between(now, cloudLicense.expirationDate()))
                .build();
    }

    private License createCloudLicense() {
        return createCloudLicense(dateTimeNow());
    }

    /**
     * Rebuilt on every call, so the license never ages. At clock time T it runs from T to T plus
     * 356 days, with node, traffic and remote-check limits at their type maximums.
     */
    private License createCloudLicense(ZonedDateTime now) {
        return License.builder().version(1).id(CLOUD_LICENSE_ID).issuer("").subject(LICENSE_ENTERPRISE)
                .audience(Licensee.create("", "", ""))
                .trial(false)
                .notBeforeDate(now).issueDate(now).expirationDate(now.plusDays(356))
                .enterprise(LicenseEnterprise.builder().clusterIds(new HashSet<>())
                        .numberOfNodes(Integer.MAX_VALUE)
                        .requireRemoteCheck(false)
                        .allowedRemoteCheckFailures(Integer.MAX_VALUE)
                        .trafficLimit(Long.MAX_VALUE)
                        .allowedTrafficViolations(Integer.MAX_VALUE)
                        .trafficCheckRange(Duration.ofDays(0))
                        .expirationWarningRange(Duration.ofDays(1))
                        .build())
                .build();
    }

    private ZonedDateTime dateTimeNow() {
        return ZonedDateTime.now(clock);
    }
}
