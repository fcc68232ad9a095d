package org.zennoren.plugins.cloud.license;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;

import java.io.File;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.zennoren.plugins.license.api.License;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs a license taken from configuration and replaces stored licenses that have the same
 * subject.
 */
public class LicenseWriter {

    private static final Logger LOG = LoggerFactory.getLogger(LicenseWriter.class);

    private final String licenseJwt;
    private final File licenseFile;
    private final LicenseAuditService licenseAuditService;
    private final LicenseJwtHelper licenseJwtHelper;

    @Inject
    public LicenseWriter(@Named("cloud_license") @Nullable String licenseJwt,
                         @Named("cloud_license_file") @Nullable File licenseFile,
                         LicenseAuditService licenseAuditService,
                         LicenseJwtHelper licenseJwtHelper) {
        this.licenseJwt = licenseJwt;
        this.licenseFile = licenseFile;
        this.licenseAuditService = licenseAuditService;
        this.licenseJwtHelper = licenseJwtHelper;
    }

    /**
     * An inline JWT takes precedence over the file, and the file is then ignored. With neither
     * set, nothing is written.
     */
    public void write() {
        if (licenseJwt != null) {
            checkDuplicateLicenseParameters();
            write(licenseJwt);
        } else if (licenseFile != null) {
            write(licenseJwtHelper.readJwtFromFile(licenseFile));
        }
    }

    private void write(String jwt) {
        final License license = licenseJwtHelper.parse(jwt);

        LicenseValidation.checkValidLicense(license);

        // A license with this id is already present, so we stop before removing anything. Running
        // this again is a no-op.
        final Optional<License> installedLicense = licenseAuditService.findByLicenseId(license.id());
        if (installedLicense.isPresent()) {
            LOG.info("License with id {} is already installed", license.id());
            return;
        }

        // Old licenses are removed before the new one is stored, so the new license is not removed
        // along with them. If persisting then fails, the old ones are already gone.
        removeLicensesWithSameSubject(license.subject());
        licenseAuditService.persist(license, jwt);
        LOG.info("Added license with id {} and subject {}", license.id(), license.subject());
    }

    private void removeLicensesWithSameSubject(String licenseSubject) {
        final ImmutableMultimap<String, License> licensesBySubject = licenseAuditService.getLicensesBySubject();
        // Both spellings of the subject are looked up, for example "/license/enterprise" and
        // "/license/enterprise/".
        toFlexibleUris(licenseSubject).forEach(s -> removeLicenses(licensesBySubject.get(s)));
    }

    private void removeLicenses(ImmutableCollection<License> licenses) {
        licenses.forEach(this::removeLicense);
    }

    private void removeLicense(License license) {
        licenseAuditService.removeLicense(license.id());
        LOG.info("Removed license with id {} and subject {}", license.id(), license.subject());
    }

    private void checkDuplicateLicenseParameters() {
        if (licenseFile != null) {
            LOG.warn("Found duplicate license parameters, {} and {} parameters are used!",
                    "cloud_license", "cloud_license_file");
        }
    }


    // Returns the subject both with and without a trailing slash.
    private ImmutableList<String> toFlexibleUris(String string) {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        // chop drops only the last character, so "/a/" yields "/a" and "/a/".
        if (string.endsWith("/")) {
            builder.add(StringUtils.chop(string));
            builder.add(string);
        } else {
            builder.add(string);
            builder.add(string + "/");
        }
        return builder.build();

    }
}
