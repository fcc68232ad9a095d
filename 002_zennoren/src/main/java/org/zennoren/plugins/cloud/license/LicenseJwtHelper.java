package org.zennoren.plugins.cloud.license;

import com.google.common.base.MoreObjects;

import java.io.File;

import javax.inject.Inject;

import org.zennoren.plugins.license.api.License;
import org.zennoren.plugins.license.api.LicenseService;
import org.graylog2.shared.utilities.StringUtils;

public class LicenseJwtHelper {
    private final LicenseService licenseService;

    @Inject
    public LicenseJwtHelper(LicenseService licenseService) {
        this.licenseService = licenseService;
    }

    public String readJwtFromFile(File licenseFile) {
        return LicenseFileReader.read(licenseFile);
    }

    public License parse(String jwt) {
        final License license;
        // Any parse failure becomes IllegalArgumentException. When the cause has no message, its
        // class name is used instead, so the text never reads "null".
        try {
            license = licenseService.parseLicense(jwt);
        } catch (Exception e) {
            throw new IllegalArgumentException(StringUtils.f("Unable to parse license from jwt. Check if required fields are missing: %s.",
                    MoreObjects.firstNonNull(e.getMessage(), e.getClass().getCanonicalName())), e);
        }
        return license;
    }
}
