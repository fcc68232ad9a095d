/*
 * Checks with the license manager whether a valid license exists for the enterprise subject URI.
 * That URI is built once from LicenseManager.ENTERPRISE, while every isValid call asks the manager
 * again.
 */
package org.zennoren.plugins.archive.license;

import java.net.URI;

import javax.inject.Inject;

import org.zennoren.plugins.license.api.LicenseManager;

/**
 * Archiving is an enterprise feature: it needs a valid enterprise license.
 */
public class ArchiveLicenseCheck {
    private static final URI LICENSE_SUBJECT = URI.create(LicenseManager.ENTERPRISE);

    private final LicenseManager licenseManager;

    @Inject
    public ArchiveLicenseCheck(LicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    public boolean isValid() {
        return licenseManager.hasValidLicense(LICENSE_SUBJECT);
    }
}
