/*
 * Supplies enterprise telemetry data by reading license state from LicenseManager and team
 * membership from TeamsService, both handed in through the injected constructor. licenseStatus
 * maps each license status into a TelemetryLicenseStatus, copying the three flags plus the
 * subject, expiration date and traffic limit read from the license itself. teamsCount returns the
 * size of the team collection found for one user.
 */
package org.zennoren.plugins.telemetry.license;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.license.api.LicenseStatus;
import org.zennoren.plugins.security.teams.TeamsService;
import org.graylog2.telemetry.enterprise.TelemetryEnterpriseDataProvider;
import org.graylog2.telemetry.enterprise.TelemetryLicenseStatus;

public class TelemetryEnterpriseDataProviderImpl implements TelemetryEnterpriseDataProvider {
    private final LicenseManager licenseManager;
    private final TeamsService teamsService;

    @Inject
    public TelemetryEnterpriseDataProviderImpl(LicenseManager licenseManager, TeamsService teamsService) {
        this.licenseManager = licenseManager;
        this.teamsService = teamsService;
    }

    @Override
    public List<TelemetryLicenseStatus> licenseStatus() {
        // One output entry per license status, in the order the manager returns them; an empty
        // status list yields an empty list.
        return licenseManager.getLicenseStatuses()
                .stream()
                .map(this::toTelemetryLicenseStatus)
                .collect(Collectors.toList());
    }

    private TelemetryLicenseStatus toTelemetryLicenseStatus(LicenseStatus licenseStatus) {
        return TelemetryLicenseStatus.builder()
                .violated(licenseStatus.violated())
                .expired(licenseStatus.expired())
                .valid(licenseStatus.valid())
                .subject(licenseStatus.license().subject())
                .expirationDate(licenseStatus.license().expirationDate())
                .trafficLimit(licenseStatus.license().enterprise().trafficLimit())
                .build();
    }

    @Override
    public int teamsCount(String userId) {
        return teamsService.getForUser(userId).size();
    }
}
