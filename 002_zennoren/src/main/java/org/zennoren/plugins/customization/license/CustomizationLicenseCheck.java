/*
 * Answers a single yes-or-no question: whether LicenseManager holds a valid license for the
 * enterprise subject, using a URI built once from LicenseManager.ENTERPRISE.
 */
package org.zennoren.plugins.customization.license;

import java.net.URI;

import javax.inject.Inject;

import org.zennoren.plugins.license.api.LicenseManager;

/**
 * Theme overrides and custom notifications need a valid enterprise license.
 */
public class CustomizationLicenseCheck {
    private static final URI SUBJECT = URI.create(LicenseManager.ENTERPRISE);

    private final LicenseManager licenseManager;

    @Inject
    public CustomizationLicenseCheck(LicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    public boolean isValid() {
        return licenseManager.hasValidLicense(SUBJECT);
    }
}
