package org.zennoren.plugins.cloud.license;

import java.time.format.DateTimeFormatter;

import org.zennoren.plugins.license.api.License;
import org.graylog2.shared.utilities.StringUtils;

public class LicenseValidation {

    /**
     * Exactly one cluster ID is accepted, and zero or several are rejected.
     */
    public static void checkAmountOfClusterIds(License license) {
        if (license.enterprise().clusterIds().size() != 1) {
            throw new IllegalArgumentException(StringUtils.f(
                    "This license is valid for %s cluster IDs. This is not supported by this command. You need to use a license which is valid for only a single cluster ID!",
                    license.enterprise().clusterIds().size()));
        }
    }

    public static void checkLicenseExpired(License license) {
        if (license.isExpired()) {
            String expirationDate = license.expirationDate().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
            throw new IllegalStateException(StringUtils.f("License expired at %s", expirationDate));
        }
    }

    /**
     * Expiry is checked before the cluster count, so an expired license always reports expiry
     * first.
     */
    public static void checkValidLicense(License license) {
        checkLicenseExpired(license);
        checkAmountOfClusterIds(license);
    }
}
