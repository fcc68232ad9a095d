/*
 * Answers whether a valid license exists for one fixed Illuminate enterprise subject by delegating
 * to the injected LicenseManager. isValid asks the manager on every call and keeps no state of its
 * own.
 */
package org.zennoren.plugins.illuminate;

import java.net.URI;

import javax.inject.Inject;

import org.zennoren.plugins.license.api.LicenseManager;

public class IlluminateLicenseCheck {
    private static final URI LICENSE_SUBJECT = URI.create("/license/enterprise/illuminate");

    private final LicenseManager licenseManager;

    @Inject
    public IlluminateLicenseCheck(LicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    public boolean isValid() {
        return licenseManager.hasValidLicense(LICENSE_SUBJECT);
    }
}
