/*
 * License manager that approves every license check and holds no licenses. hasValidLicense always
 * returns true, the Optional lookups return empty, and the list and license methods return null.
 * checkStatus and removeLicense do nothing. It is marked as a singleton, so the injector shares
 * one instance.
 */
package org.zennoren.forwarder.config;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.inject.Singleton;

import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.license.api.LicenseStatus;

@Singleton
public class NoopLicenseManager implements LicenseManager {
    @Override
    public boolean hasValidLicense(URI subject) {
        return true;
    }

    @Override
    public Optional<LicenseStatus> getLicenseStatus(URI subject) {
        return Optional.empty();
    }

    @Override
    public void checkStatus() {

    }

    @Override
    public Optional<License> getLicense(String id) {
        return Optional.empty();
    }

    @Override
    public Collection<License> getLicenses() {
        return null;
    }

    @Override
    public License loadLicense(String token) {
        return null;
    }

    @Override
    public License parseLicense(String token) {
        return null;
    }

    @Override
    public void removeLicense(String id) {

    }

    @Override
    public List<LicenseStatus> getLicenseStatuses() {
        return null;
    }

    @Override
    public Optional<LicenseStatus> findReportLicenseStatus() {
        return Optional.empty();
    }
}
